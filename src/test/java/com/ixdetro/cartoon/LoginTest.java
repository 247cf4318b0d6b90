/*
 * Drives the login screen, opened from the main screen's user button, through its WeChat, QQ and
 * Weibo buttons. Each case checks through the shared assertLoggedInAs that the screen finishes
 * with LOGIN_RESULT_SUCCESS and starts MainActivity. That check also requires UserLoginManager and
 * VolleyManager to hold the same session, one beginning with "picasso:". In the WeChat case, the
 * intent that comes back from StandInWXAPI is fed into a freshly built WXEntryActivity, as the app
 * would receive it.
 */
package com.ixdetro.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ixdetro.cartoon.login.LoginActivity;
import com.ixdetro.cartoon.mananger.UserLoginManager;
import com.ixdetro.cartoon.view.common.MainActivity;
import com.ixdetro.cartoon.wxapi.WXEntryActivity;
import com.ixdetro.volley.VolleyManager;
import com.tencent.mm.sdk.openapi.StandInWXAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** Log-in with each of the three sign-in services, from the main screen's user button. */
public class LoginTest extends AppTestBase {

	private LoginActivity openLogin() {
		MainActivity main = startMain();
		main.findViewById(R.id.main_user_iv).performClick();
		return next(main, LoginActivity.class);
	}

	/** The user the session that the app now sends belongs to, as the stand-in sees it. */
	private void assertLoggedInAs(LoginActivity login, String nickname) {
		assertTrue(login.isFinishing());
		assertEquals(LoginActivity.LOGIN_RESULT_SUCCESS, shadowOf(login).getResultCode());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(nickname, UserLoginManager.getUser().name);
		// The backend's own record for the logged-in uid must carry the same nickname, so the name
		// is checked on both the app side and the server side.
		Map<String, Object> user = server.user(UserLoginManager.getLoginUid());
		assertEquals(nickname, user.get("nickname"));
		// Both managers must hold one session, so later requests go out under the session the
		// login produced.
		assertEquals(UserLoginManager.getSession(), VolleyManager.getSession());
		assertTrue(UserLoginManager.getSession().startsWith("picasso:"));
	}

	@Test
	public void wechatLogInExchangesTheCodeAndLogsInAgainAfterLoggingOut() {
		// The second pass runs after logout, so it covers logging in again and not only a first
		// login.
		for (int i = 0; i < 2; i++) {
			UserLoginManager.logout(RuntimeEnvironment.getApplication());
			LoginActivity login = openLogin();
			login.findViewById(R.id.login_wx_rl).performClick();
			settle();
			// the WeChat stand-in answers by starting the app's WXEntryActivity with the auth code
			Intent wx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Building WXEntryActivity with that intent plays the return from WeChat. The two
			// settle() rounds let the code exchange and what follows it finish before the asserts.
			Robolectric.buildActivity(WXEntryActivity.class, wx).setup();
			settle();
			settle();
			String code = wx.getStringExtra(StandInWXAPI.EXTRA_CODE);
			// The expected nickname is built from the code the intent carried; a code "abc" would
			// give 微信用户abc.
			assertLoggedInAs(login, "微信用户" + code);
		}
	}

	@Test
	public void qqLogInLogsIn() {
		LoginActivity login = openLogin();
		login.findViewById(R.id.login_qq_rl).performClick();
		settle();
		assertLoggedInAs(login, "QQ用户");
	}

	@Test
	public void weiboLogInFetchesTheUserAndIsNamedAsTheLastLoginNextTime() {
		LoginActivity login = openLogin();
		login.findViewById(R.id.login_weibo_rl).performClick();
		settle();
		assertLoggedInAs(login, "微博用户1000000001");

		// A second login screen built after this login must name the last-used service:
		// login_last_tv is visible and ends with the Weibo title string.
		Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TextView last = again.findViewById(R.id.login_last_tv);
		assertTrue(last.isShown());
		assertTrue(last.getText().toString(), last.getText().toString().endsWith(again.getString(R.string.login_title_weibo)));
	}
}
