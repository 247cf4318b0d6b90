/*
 * Logs in as a user known to the test server, opens the main screen and reaches each screen by the
 * taps a user would make. Each test checks what the screen shows and, through `server.user(uid)`,
 * what the server recorded. `openHome`, `openAccount` and `cropAvatar` build on one another, and
 * `tab` and `arrivedPanel` read a pager page through its adapter. The tall-screen qualifier on the
 * class gives lists more height to lay out rows in. For user u1001 the start values are a score of
 * 120 and the nickname 阿狸, and several tests derive from these: for example, a check-in worth 7
 * points gives 127.
 */
package com.ixdetro.cartoon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdetro.cartoon.login.LoginActivity;
import com.ixdetro.cartoon.mananger.DistributeFeedManager;
import com.ixdetro.cartoon.mananger.UserLoginManager;
import com.ixdetro.cartoon.model.FeedBean;
import com.ixdetro.cartoon.model.UserBean;
import com.ixdetro.cartoon.model.adapter.NavPagerAdapter;
import com.ixdetro.cartoon.view.common.MainActivity;
import com.ixdetro.cartoon.view.common.user.AccountSettingActivity;
import com.ixdetro.cartoon.view.common.user.UserHomeActivity;
import com.ixdetro.cartoon.view.common.user.modify.ModifyAvatarSelectDialog;
import com.ixdetro.cartoon.view.common.user.modify.ModifyNicknameActivity;
import com.ixdetro.cartoon.view.common.user.modify.ModifySexActivity;
import com.ixdetro.cartoon.view.feed.FeedDetailActivity;
import com.ixdetro.volley.VolleyManager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.List;

/** The user's home, profile edits and the daily check-in, reached from the main screen. */
@Config(qualifiers = "w360dp-h1600dp")
public class UsersTest extends AppTestBase {

	private UserHomeActivity openHome(String uid) throws Exception {
		// Logging in before `startMain` makes the main screen start in the logged-in state that
		// the user icon needs.
		loginAs(uid);
		MainActivity main = startMain();
		main.findViewById(R.id.main_user_iv).performClick();
		return next(main, UserHomeActivity.class);
	}

	private AccountSettingActivity openAccount() throws Exception {
		// Always u1001, the user whose nickname, sex and avatar the edit tests change.
		UserHomeActivity home = openHome("u1001");
		home.findViewById(R.id.user_set_iv).performClick();
		return next(home, AccountSettingActivity.class);
	}

	/** Taps tab i of the home's tab bar and gives the texts its page shows. */
	private List<String> tab(UserHomeActivity home, int i) {
		// The tab buttons are the children of the bar's first child, and button i matches pager
		// page i.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.user_nav_bar_layout)).getChildAt(0);
		tabs.getChildAt(i).performClick();
		settle();
		ViewPager pager = home.findViewById(R.id.user_home_pager);
		// The page is taken from the adapter's instance item, so index i means page i whatever the
		// order of the pager's child views.
		return texts(((NavPagerAdapter) pager.getAdapter()).getInstanceItem(i).getView());
	}

	/** The check-in panel in the chosen tab's header. */
	private View arrivedPanel(MainActivity main) {
		ViewPager pager = main.findViewById(R.id.main_viewpager);
		pager.setCurrentItem(1, false);
		settle();
		// The check-in panel lives in page 1's list header, so the pager is switched there first.
		return ((NavPagerAdapter) pager.getAdapter()).getInstanceItem(1).getView().findViewById(R.id.arrived_view);
	}

	private static String toast() {
		// The toast text is a `CharSequence`; converting it to a String lets `assertEquals`
		// against a String literal compare the text itself.
		return ShadowToast.getTextOfLatestToast().toString();
	}

	@Test
	public void homeShowsTheUserAndTheirFavouritesFollowsAndUploads() throws Exception {
		FeedBean localFeed = new FeedBean();
		localFeed.id = "local-1";
		localFeed.desc = "还没发完的图";
		localFeed.isLocal = true;
		localFeed.displayType = FeedBean.FeedType.Image;
		// The feed is added locally before the home opens and never reaches the server, so the
		// uploads tab must list local and server feeds together.
		DistributeFeedManager.addFeed(localFeed);

		UserHomeActivity home = openHome("u1001");
		List<String> header = texts(home.getWindow().getDecorView());
		assertTrue(header.toString(), header.contains("阿狸"));
		assertTrue(header.toString(), header.contains("ID: 100001"));
		assertTrue(header.toString(), header.contains("积分: 120"));

		List<String> favs = tab(home, 0);
		assertTrue(favs.toString(), favs.contains("星之旅人 PV") && favs.contains("猫咪合照"));
		List<String> follows = tab(home, 1);
		assertTrue(follows.toString(), follows.contains("星之旅人") && follows.contains("猫咪侦探社"));
		List<String> uploads = tab(home, 2);
		assertTrue(uploads.toString(), uploads.contains("星之旅人的三张图") && uploads.contains("还没发完的图"));
	}

	@Test
	public void authorsAvatarOpensTheirHome() throws Exception {
		UserHomeActivity own = openHome("u1001");
		tab(own, 0);
		ViewPager pager = own.findViewById(R.id.user_home_pager);
		ListView favs = ((NavPagerAdapter) pager.getAdapter()).getInstanceItem(0).getView().findViewById(R.id.feeds_lv);
		// The row is found by its text rather than by position; if no laid-out row shows 猫咪合照,
		// `row` stays null and the click throws.
		View row = null;
		for (int i = 0; i < favs.getChildCount(); i++) {
			if (texts(favs.getChildAt(i)).contains("猫咪合照")) row = favs.getChildAt(i);
		}
		row.performClick();
		FeedDetailActivity feed = next(own, FeedDetailActivity.class);
		feed.findViewById(R.id.feeds_author_avatar_iv).performClick();
		UserHomeActivity home = next(feed, UserHomeActivity.class);

		List<String> header = texts(home.getWindow().getDecorView());
		assertTrue(header.toString(), header.contains("小新") && header.contains("ID: 100002"));
		// On another user's home the settings icon must not be shown; it appears only on the
		// logged-in user's own home.
		assertFalse(home.findViewById(R.id.user_set_iv).isShown());
		assertTrue(tab(home, 0).contains("星之旅人的三张图"));
	}

	@Test
	public void nicknameChangeIsSavedAndShown() throws Exception {
		AccountSettingActivity account = openAccount();
		account.findViewById(R.id.account_nickname_layout).performClick();
		ModifyNicknameActivity modify = next(account, ModifyNicknameActivity.class);
		((EditText) modify.findViewById(R.id.modify_nickname_et)).setText(" 狸猫 ");
		// The text set above has spaces around it, and the value saved on the server must be the
		// trimmed "狸猫".
		modify.findViewById(R.id.finish_tv).performClick();
		settle();

		assertEquals("昵称修改成功", toast());
		assertTrue(modify.isFinishing());
		assertEquals("狸猫", server.user("u1001").get("nickname"));
		// Resuming the account screen by hand, as coming back to it would, makes it show the new
		// nickname without a restart.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(account);
		assertEquals("狸猫", ((TextView) account.findViewById(R.id.account_nickname)).getText().toString());
	}

	@Test
	public void emptyNicknameIsRefused() throws Exception {
		AccountSettingActivity account = openAccount();
		account.findViewById(R.id.account_nickname_layout).performClick();
		ModifyNicknameActivity modify = next(account, ModifyNicknameActivity.class);
		((EditText) modify.findViewById(R.id.modify_nickname_et)).setText("  ");
		// Spaces only count as empty: the server and the local user keep 阿狸, and the edit screen
		// stays open.
		modify.findViewById(R.id.finish_tv).performClick();
		settle();

		assertEquals("昵称不能为空", toast());
		assertFalse(modify.isFinishing());
		assertEquals("阿狸", server.user("u1001").get("nickname"));
		assertEquals("阿狸", UserLoginManager.getUser().name);
	}

	@Test
	public void sexChangeIsSavedAndShown() throws Exception {
		AccountSettingActivity account = openAccount();
		account.findViewById(R.id.account_sex_layout).performClick();
		ModifySexActivity modify = next(account, ModifySexActivity.class);
		// Tapping the option saves it at once, with no finish button; the server stores "f".
		modify.findViewById(R.id.girl_rl).performClick();
		settle();

		assertEquals("性别修改成功", toast());
		assertTrue(modify.isFinishing());
		assertEquals("f", server.user("u1001").get("gender"));
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(account);
		assertEquals(account.getString(R.string.girl), ((TextView) account.findViewById(R.id.account_sex)).getText().toString());
	}

	/**
	 * A fixed byte array written as the crop output; the test compares the uploaded bytes to it
	 * byte for byte.
	 */
	private static final byte[] PICTURE = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 1, 2, 3, 4, (byte) 0xff, (byte) 0xd9};

	/** Picks a gallery picture for the avatar; the crop activity writes it where asked and returns cropResult. */
	private ModifyAvatarSelectDialog cropAvatar(Intent cropResult) throws Exception {
		AccountSettingActivity account = openAccount();
		account.findViewById(R.id.account_post_head).performClick();
		ModifyAvatarSelectDialog dialog = next(account, ModifyAvatarSelectDialog.class);
		ShadowActivity shadow = shadowOf(dialog);

		dialog.findViewById(R.id.gallery_select_girl).performClick();
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The gallery answers with a content URI; the dialog then has to start a crop on it.
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The test writes `PICTURE` to the crop's `EXTRA_OUTPUT` path itself, as a crop app would,
		// before returning the crop result.
		Uri out = crop.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream o = new FileOutputStream(new File(out.getPath()))) {
			o.write(PICTURE);
		}
		shadow.receiveResult(crop.intent, Activity.RESULT_OK, cropResult);
		// The upload and its reply may need more than one `settle` pass; after 10 passes the loop
		// stops, so a failed upload leaves the dialog open.
		for (int i = 0; i < 10 && !dialog.isFinishing(); i++) {
			settle();
		}
		return dialog;
	}

	@Test
	public void avatarFromTheGalleryIsCroppedAndUploaded() throws Exception {
		ModifyAvatarSelectDialog dialog = cropAvatar(new Intent());

		assertTrue(dialog.isFinishing());
		assertEquals(dialog.getString(R.string.modify_success), toast());
		String avatar = (String) server.user("u1001").get("avatar");
		assertTrue(avatar, avatar.contains("/media/avatar/u1001/"));
		assertEquals(avatar, UserLoginManager.getUser().avatar);
		// Upload keys start at "avatar/": a value ".../media/avatar/u1001/x.jpg" gives the key
		// "avatar/u1001/x.jpg".
		assertArrayEquals(PICTURE, server.uploaded(avatar.substring(avatar.indexOf("avatar/"))));
	}

	@Test
	public void avatarIsUploadedWhenTheCropReturnsNoIntent() throws Exception {
		// A null crop result must still upload the file written to the requested output path.
		ModifyAvatarSelectDialog dialog = cropAvatar(null);

		assertTrue(dialog.isFinishing());
		assertTrue(UserLoginManager.getUser().avatar.contains("/media/avatar/u1001/"));
	}

	@Test
	public void failedAvatarUploadKeepsTheOldAvatar() throws Exception {
		// Port 1 on the loopback address refuses the connection, so the upload fails; the local
		// avatar must stay equal to the server's unchanged one.
		System.setProperty("cartoon.upload", "127.0.0.1:1"); // the upload host cannot be reached
		ModifyAvatarSelectDialog dialog = cropAvatar(new Intent());

		assertFalse(dialog.isFinishing());
		assertEquals(dialog.getString(R.string.op_failed_try), toast());
		assertEquals(server.user("u1001").get("avatar"), UserLoginManager.getUser().avatar);
	}

	@Test
	public void logOutClearsTheSessionAndGoesBackToTheMainScreen() throws Exception {
		AccountSettingActivity account = openAccount();
		account.findViewById(R.id.account_logout_btn).performClick();
		// The logout button only opens a confirm dialog; logging out happens when its commit
		// button is tapped.
		ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_commit).performClick();

		assertFalse(UserLoginManager.isLogin());
		assertEquals("", VolleyManager.getSession());
		assertEquals(account.getString(R.string.login_exit_successed), toast());
		assertTrue(account.isFinishing());
		MainActivity main = next(account, MainActivity.class);
		main.findViewById(R.id.main_user_iv).performClick();
		// Once logged out, the user icon must lead to `LoginActivity` instead of the user's home.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void checkInAddsTodayToTheCalendarAndTheScore() throws Exception {
		loginAs("u1001");
		View panel = arrivedPanel(startMain());
		List<String> before = texts(panel);
		assertTrue(before.toString(), before.contains("今天日签到可获得7积分"));

		panel.findViewById(R.id.arrived_submit_tv).performClick();
		settle();

		String shown = ((TextView) panel.findViewById(R.id.arrived_succ_desc)).getText().toString();
		// The success text must show the 7 points just earned, a 3-day streak and the 8 points
		// offered for tomorrow.
		assertTrue(shown, shown.contains("获得7积分") && shown.contains("已连续签到3天") && shown.contains("明天签到可获得8积分"));
		assertFalse(panel.findViewById(R.id.arrived_submit_tv).isEnabled());
		// 120 + 7 = 127, the score shown in the header test plus this check-in.
		assertEquals(127, server.user("u1001").get("score"));
		assertTrue(((List<?>) server.user("u1001").get("signs")).contains(LocalDate.now().toString()));
		// Today must be the last marked day, since `checkedDays` lists marked days in calendar
		// order.
		assertEquals(String.valueOf(LocalDate.now().getDayOfMonth()), checkedDays(panel).get(checkedDays(panel).size() - 1));
	}

	/** The day numbers the calendar marks, in calendar order. */
	private static List<String> checkedDays(View panel) {
		// A day counts as marked only when its TextView has a background; rows and then columns
		// are walked, which gives calendar order.
		List<String> out = new java.util.ArrayList<>();
		ViewGroup grid = panel.findViewById(R.id.calendar_grid);
		for (int r = 0; r < grid.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) grid.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				TextView day = row.getChildAt(c).findViewById(R.id.calendar_day_tv);
				if (day.getBackground() != null) out.add(day.getText().toString());
			}
		}
		return out;
	}

	@Test
	public void secondCheckInOnOneDayIsRefused() throws Exception {
		loginAs("u1001");
		View panel = arrivedPanel(startMain());
		View submit = panel.findViewById(R.id.arrived_submit_tv);
		// a double tap sends two check-ins before the first reply arrives
		submit.performClick();
		// Both taps come before `settle`, so the second request is sent before any reply arrives;
		// only one may count, which keeps the score at 127.
		submit.performClick();
		settle();

		assertEquals("今天已经签到过了", toast());
		assertEquals(127, server.user("u1001").get("score"));
		assertTrue(panel.findViewById(R.id.arrived_successed_rl).isShown());
	}

	@Test
	public void checkInLoggedOutLeadsToLogIn() {
		// Without `loginAs` the main screen starts logged out, so the panel shows 未登录 and the
		// submit button reads as login.
		MainActivity main = startMain();
		View panel = arrivedPanel(main);
		TextView submit = panel.findViewById(R.id.arrived_submit_tv);
		assertTrue(texts(panel).toString(), texts(panel).contains("未登录"));
		assertEquals(main.getString(R.string.login), submit.getText().toString());

		submit.performClick();
		next(main, LoginActivity.class);
	}
}
