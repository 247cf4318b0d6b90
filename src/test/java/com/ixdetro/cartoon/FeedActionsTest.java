/*
 * Tests of the feed actions pop-up opened from the "more" icon on a feed row in the main screen's
 * second tab. They check the pop-up's counters and toasts, and also the feed and user data the
 * server stores. chosenTab starts the main activity, keeps it in main for later next calls, and
 * returns that tab's feed list. openPop taps an icon and returns the content of the latest popup
 * window. Row positions come from FeedsTest's row and CHOSEN_HEADERS, so position CHOSEN_HEADERS
 * is the first feed, f3001.
 */
package com.ixdetro.cartoon;

import static com.ixdetro.cartoon.FeedsTest.CHOSEN_HEADERS;
import static com.ixdetro.cartoon.FeedsTest.row;
import static com.ixdetro.cartoon.FeedsTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdetro.cartoon.login.LoginActivity;
import com.ixdetro.cartoon.view.album.AlbumDetailActivity;
import com.ixdetro.cartoon.view.common.MainActivity;
import com.ixdetro.cartoon.view.common.user.UserHomeActivity;
import com.ixdetro.cartoon.view.feed.FeedDetailActivity;
import com.ixdetro.cartoon.view.popwindow.FeedPopView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The feed actions pop-up (like, unlike, favourite, comment, albums, delete). */
public class FeedActionsTest extends AppTestBase {

	/**
	 * Set by chosenTab; the tests pass it to next as the activity that started the following
	 * screen.
	 */
	private MainActivity main;

	private ListView chosenTab() {
		main = startMain();
		ViewPager pager = main.findViewById(R.id.main_viewpager);
		// Jumps to the second page without animation; settle lets the page's feeds load before the
		// list is returned.
		pager.setCurrentItem(1, false);
		settle();
		return pager.getChildAt(1).findViewById(R.id.feeds_lv);
	}

	private static FeedPopView openPop(View more) {
		more.performClick();
		// Robolectric records the latest popup window that was shown, so each call returns the
		// pop-up opened by this tap.
		return (FeedPopView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void feedPopLikesUnlikesAndFavours() {
		loginAs("u1003");
		ListView chosen = chosenTab();
		FeedPopView pop = openPop(row(chosen, CHOSEN_HEADERS).findViewById(R.id.feeds_op_more_iv));
		pop.findViewById(R.id.feed_op_up_ll).performClick();
		settle();
		// The like count goes from 12 to 13, both in the pop-up and in the server's feed.
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13", ((TextView) pop.findViewById(R.id.feed_op_up_tv)).getText().toString());
		assertEquals(13, server.feed("f3001").get("like"));

		// The unlike count is read first, so the check only needs an increase of one, whatever
		// value was seeded.
		int unlikes = (Integer) server.feed("f3001").get("unlike");
		pop.findViewById(R.id.feed_op_down_ll).performClick();
		settle();
		assertEquals(unlikes + 1, server.feed("f3001").get("unlike"));

		// Favouring shows the count 4 and adds f3001 to u1003's favors, and the user home screen
		// then lists the feed.
		pop.findViewById(R.id.feed_op_fav_ll).performClick();
		settle();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals("4", ((TextView) pop.findViewById(R.id.feed_op_fav_tv)).getText().toString());
		assertTrue(((List<?>) server.user("u1003").get("favors")).contains("f3001"));
		main.findViewById(R.id.main_user_iv).performClick();
		UserHomeActivity home = next(main, UserHomeActivity.class);
		assertTrue(texts(home.findViewById(R.id.user_home_pager)).contains("星之旅人的三张图"));

		// A second tap on the same pop-up undoes the favour and removes f3001 from the server's
		// favors.
		pop.findViewById(R.id.feed_op_fav_ll).performClick();
		settle();
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertFalse(((List<?>) server.user("u1003").get("favors")).contains("f3001"));
	}

	@Test
	public void feedPopOpensCommentsAndAlbums() {
		ListView chosen = chosenTab();
		FeedPopView pop = openPop(row(chosen, CHOSEN_HEADERS).findViewById(R.id.feeds_op_more_iv));
		// Logged out, comment still opens FeedDetailActivity; the pop-up is then opened again for
		// the album check.
		pop.findViewById(R.id.feed_op_comment_ll).performClick();
		next(main, FeedDetailActivity.class);
		pop = openPop(row(chosen, CHOSEN_HEADERS).findViewById(R.id.feeds_op_more_iv));
		ViewGroup albums = pop.findViewById(R.id.feed_op_album_gl);
		assertTrue(texts(albums).contains("星之旅人"));
		// The album grid lists the feed's album, and its first entry opens that album's detail.
		albums.getChildAt(0).performClick();
		next(main, AlbumDetailActivity.class);
	}

	@Test
	public void likeNeedsLogin() {
		ListView chosen = chosenTab();
		FeedPopView pop = openPop(row(chosen, CHOSEN_HEADERS).findViewById(R.id.feeds_op_more_iv));
		// Liking while logged out asks for LoginActivity instead.
		pop.findViewById(R.id.feed_op_up_ll).performClick();
		next(main, LoginActivity.class);
	}

	@Test
	public void deleteOwnFeedRemovesItFromTheLists() {
		loginAs("u1001");
		ListView chosen = chosenTab();
		FeedPopView pop = openPop(row(chosen, CHOSEN_HEADERS).findViewById(R.id.feeds_op_more_iv));
		// Delete needs the confirm button of a dialog; after settle the server marks f3001 deleted
		// and the first feed row no longer shows its title.
		pop.findViewById(R.id.feed_op_delete_ll).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_commit).performClick();
		settle();
		assertEquals(str(R.string.feed_delete_success), ShadowToast.getTextOfLatestToast());
		assertEquals(true, server.feed("f3001").get("deleted"));
		assertFalse(texts(row(chosen, CHOSEN_HEADERS)).contains("星之旅人的三张图"));
	}

	@Test
	public void deleteIsOfferedOnlyOnOnesOwnFeed() {
		loginAs("u1001");
		ListView chosen = chosenTab();
		FeedPopView own = openPop(row(chosen, CHOSEN_HEADERS).findViewById(R.id.feeds_op_more_iv));
		assertTrue(own.findViewById(R.id.feed_op_delete_ll).getVisibility() == View.VISIBLE);
		// The row six places below the first feed belongs to a different feed, and there the
		// delete option is hidden with GONE.
		FeedPopView other = openPop(row(chosen, CHOSEN_HEADERS + 6).findViewById(R.id.feeds_op_more_iv));
		assertTrue(other.findViewById(R.id.feed_op_delete_ll).getVisibility() == View.GONE);
	}
}
