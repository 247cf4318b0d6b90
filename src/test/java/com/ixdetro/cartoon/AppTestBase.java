package com.ixdetro.cartoon;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdetro.cartoon.mananger.DistributeFeedManager;
import com.ixdetro.cartoon.mananger.PopWindowManager;
import com.ixdetro.cartoon.mananger.UserLoginManager;
import com.ixdetro.cartoon.model.UserBean;
import com.ixdetro.cartoon.view.common.MainActivity;
import com.ixdetro.volley.VolleyManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import stub.backend.BackendServer;

/**
 * Starts a fresh backend stand-in for each test and gives the tests the user's ways in: the
 * main screen, a logged-in user, the next started activity, and the texts a screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected BackendServer server;

	@Before
	public void startServer() {
		server = BackendServer.start();
	}

	/** App statics outlive a test: the next one starts logged out. */
	@After
	public void stopServer() {
		UserLoginManager.logout(RuntimeEnvironment.getApplication());
		VolleyManager.setSession(null);
		PopWindowManager.dismiss();
		DistributeFeedManager.getFeeds().clear();
		server.stop();
	}

	/** Runs the main looper until the network replies have arrived and been shown. */
	protected static void settle() {
		for (int i = 0; i < 15; i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(60);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** Logs the seeded user in as a finished log-in would leave it, before any screen starts. */
	protected UserBean loginAs(String uid) {
		UserBean user = new UserBean();
		try {
			user.parseJson(new JSONObject(server.user(uid)));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		UserLoginManager.loginSuccess(RuntimeEnvironment.getApplication(), server.sessionFor(uid), user);
		return user;
	}

	protected MainActivity startMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return main;
	}

	/** Starts, as the system would, the activity that {@code from} asked for last. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + intent);
		}
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return activity;
	}

	/** The texts of the shown TextViews under root, in layout order. */
	protected static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
