/*
 * Walks the main screen's ViewPager through its first three pages. Page 0 must list 星之旅人, and page
 * 1's feed list must be non-empty and include 夏日活动. Page 2 must show its not-logged-in panel,
 * since no login happens here.
 */
package com.ixdetro.cartoon;

import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.ixdetro.cartoon.view.common.MainActivity;

import org.junit.Test;

public class MainScreenTest extends AppTestBase {

	@Test
	public void mainScreenShowsEachTabFromTheBackend() {
		MainActivity main = startMain();
		ViewPager pager = main.findViewById(R.id.main_viewpager);

		// Passing false jumps straight to the page without animation; settle() then lets the
		// page's content load before the check.
		pager.setCurrentItem(0, false);
		settle();
		assertTrue(texts(pager).toString(), texts(pager).contains("星之旅人"));

		pager.setCurrentItem(1, false);
		settle();
		ListView chosen = pager.getChildAt(1).findViewById(R.id.feeds_lv);
		assertTrue(chosen.getAdapter().getCount() > 0);
		assertTrue(texts(chosen).toString(), texts(chosen).contains("夏日活动"));

		pager.setCurrentItem(2, false);
		settle();
		assertTrue(main.findViewById(R.id.follow_not_login_rl).isShown());
	}
}
