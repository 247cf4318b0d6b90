/*
 * Starts the backend server first, then builds the launcher activity and runs its looper so
 * replies can arrive. It then switches the main pager to each page in turn, settling again after
 * every switch before it reads texts or draws. The server is stopped in finally, so it also shuts
 * down when a tab throws.
 */
package com.ixdetro.cartoon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdetro.cartoon.view.common.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import stub.backend.BackendServer;

/**
 * The start command (README): starts the backend stand-in, launches the manifest's launcher
 * activity under Robolectric, lets its requests complete, prints the texts each main tab shows
 * and writes a PNG screenshot of the window per tab to target/screen-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class AppStart {

	@Test
	public void start() throws Exception {
		// This must run before the activity is built, because it sets the system properties that
		// hold the server addresses.
		BackendServer server = BackendServer.start();
		try {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage("com.ixdetro.cartoon");
			Activity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
			settle();
			ViewPager pager = activity.findViewById(R.id.main_viewpager);
			for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
				// Passing false switches the page without a scroll animation, so the new page is
				// in place when settle() returns.
				pager.setCurrentItem(tab, false);
				settle();
				System.out.println("=== main screen, tab " + tab + " ===");
				printTexts(activity.getWindow().getDecorView());
				screenshot(activity.getWindow().getDecorView(), "target/screen-" + tab + ".png");
			}
		} finally {
			server.stop();
		}
	}

	/** Runs the main looper while network replies arrive. */
	private static void settle() throws InterruptedException {
		// Thirty rounds of 100 ms give background replies about three seconds. Each idle runs
		// whatever they posted, and the final idle handles posts made during the last sleep.
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
		ShadowLooper.idleMainLooper();
	}

	private static void printTexts(View view) {
		// Returning here also skips the whole subtree, so text on hidden views and off-screen
		// pager pages is never printed.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				System.out.println("  " + text.toString().trim().replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}

	private static void screenshot(View root, String path) throws Exception {
		// The view must already be laid out, because a zero width or height makes createBitmap
		// throw IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			// PNG is lossless, so the quality value 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screenshot: " + path);
	}
}
