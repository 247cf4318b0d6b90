/*
 * Robolectric tests of the main screen's feed tabs and of a feed's detail screen, including its
 * header, comments, replies and a ring attached from a picker. tab starts the main activity,
 * switches its pager and returns that page's feed list; openChosen taps a feed row in the second
 * tab and builds the FeedDetailActivity that opens. The static row and str helpers are shared with
 * FeedActionsTest. row scrolls before it reads a child, so it works for positions that are not yet
 * on screen, and commentRow uses it to walk every position of a comment list. Server state such as
 * stored comments is asserted together with the texts shown.
 */
package com.ixdetro.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdetro.cartoon.login.LoginActivity;
import com.ixdetro.cartoon.view.album.AlbumDetailActivity;
import com.ixdetro.cartoon.view.album.AlbumListActivity;
import com.ixdetro.cartoon.view.common.AddCommentActivity;
import com.ixdetro.cartoon.view.common.CommentItemView;
import com.ixdetro.cartoon.view.common.MainActivity;
import com.ixdetro.cartoon.view.common.distribute.RingSelectedActivity;
import com.ixdetro.cartoon.view.common.user.UserHomeActivity;
import com.ixdetro.cartoon.view.common.web.WebActivity;
import com.ixdetro.cartoon.view.feed.FeedDetailActivity;
import com.ixdetro.cartoon.view.preview.ImagePreviewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Feed rows, the follow tab, feed detail, comments and replies (the pop-up: FeedActionsTest). */
public class FeedsTest extends AppTestBase {

	/** List positions before the first feed of the chosen tab: banners, check-in, loading header. */
	static final int CHOSEN_HEADERS = 3;

	/**
	 * Set by tab; next uses it as the activity that started the feed detail.
	 */
	private MainActivity main;
	/**
	 * Cached by openChosen, so several opens in one test tap rows of the same list.
	 */
	private ListView chosen;

	/** Scrolls the list to position, as the user would, and returns the row shown there. */
	static View row(ListView list, int position) {
		// setSelection brings the position into view and idling the looper lays it out before the
		// children are read.
		list.setSelection(position);
		ShadowLooper.idleMainLooper();
		// A ListView's children cover only the visible rows, so the position is turned into a
		// child index: position 14 with first visible 12 gives child 2.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * Index 1 is the chosen tab and index 2 is the follow tab in these tests.
	 */
	private ListView tab(int index) {
		main = startMain();
		ViewPager pager = main.findViewById(R.id.main_viewpager);
		pager.setCurrentItem(index, false);
		settle();
		return pager.getChildAt(index).findViewById(R.id.feeds_lv);
	}

	/** Opens the chosen tab's feed at index (seed order f3001..f3006, ...) by tapping its row. */
	private FeedDetailActivity openChosen(int index) {
		// Reusing the list keeps later opens on the same main activity instead of starting a new
		// one.
		if (chosen == null) {
			chosen = tab(1);
		}
		row(chosen, CHOSEN_HEADERS + index).performClick();
		return next(main, FeedDetailActivity.class);
	}

	private static ListView comments(Activity detail) {
		return detail.findViewById(R.id.comment_lv);
	}

	/** Position in the list of the first comment row whose texts contain text. */
	private static int commentRow(ListView list, String text) {
		// Scrolls to each adapter position in turn; only CommentItemView rows count, so a header
		// with the same text is skipped, and the first match is returned.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = row(list, i);
			if (v instanceof CommentItemView && texts(v).toString().contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no comment row with " + text);
	}

	static String str(int id) {
		// Resolves string resources through the application, so it works without an activity.
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void chosenTabShowsFeedRowsAndBannersAndPagesOn() {
		chosen = tab(1);
		List<String> first = texts(row(chosen, CHOSEN_HEADERS));
		// The first feed row shows the author, the title, and the like and comment counts.
		assertTrue(first.toString(), first.containsAll(Arrays.asList("阿狸", "星之旅人的三张图", "Like 12", "Comment 3")));

		// Position 0 is the banner row; its first grid entry opens an album detail and its second
		// opens a web page.
		View banners = row(chosen, 0);
		ViewGroup grid = banners.findViewById(R.id.banner_collections_gl);
		grid.getChildAt(0).performClick();
		// getNextStartedActivity consumes the intent, so the check below sees only the start
		// caused by the second tap.
		assertEquals(AlbumDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		grid.getChildAt(1).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());

		// Reaching the end asks for the page after the 11 rows: nothing new, nothing repeated.
		row(chosen, chosen.getAdapter().getCount() - 1);
		settle();
		// Three header positions, 11 feeds and one footer: 15 in all.
		assertEquals(CHOSEN_HEADERS + 11 + 1, chosen.getAdapter().getCount());
		assertTrue(texts(row(chosen, chosen.getAdapter().getCount() - 1)).contains(str(R.string.no_more)));

		// The second feed's detail lists comments, including one that mentions two ringtones.
		row(chosen, CHOSEN_HEADERS + 1).performClick();
		FeedDetailActivity detail = next(main, FeedDetailActivity.class);
		assertTrue(texts(comments(detail)).contains("两首好听的铃声"));
	}

	@Test
	public void followTabAsksToLogInWhenLoggedOut() {
		tab(2);
		// When logged out, the follow tab shows a login notice that opens LoginActivity.
		main.findViewById(R.id.follow_login_notice_tv).performClick();
		next(main, LoginActivity.class);
	}

	@Test
	public void followTabListsFeedsOfFollowedAlbums() {
		loginAs("u1002"); // follows a2001 only
		ListView follow = tab(2);
		assertFalse(main.findViewById(R.id.follow_content_empty_rl).isShown());
		// The followed album's feed shows at position 1 of this tab's list, and the empty layout
		// stays hidden.
		assertTrue(texts(row(follow, 1)).contains("星之旅人的三张图"));
	}

	@Test
	public void followTabWithNothingFollowedLinksToTheAlbumList() {
		loginAs("u1003");
		tab(2);
		// u1003 follows nothing, so the empty layout shows, and its link opens the album list.
		assertTrue(main.findViewById(R.id.follow_content_empty_rl).isShown());
		main.findViewById(R.id.follow_content_empty_album_tv).performClick();
		next(main, AlbumListActivity.class);
	}

	@Test
	public void feedDetailShowsHeaderAuthorAndHotAndNewComments() {
		FeedDetailActivity detail = openChosen(0);
		// The back bar shows the feed's album name; the three-image feed fills the content grid
		// with three views.
		assertEquals("星之旅人", ((TextView) detail.findViewById(R.id.top_bar_back_tv)).getText().toString());
		ListView list = comments(detail);
		ViewGroup content = detail.findViewById(R.id.feeds_content_gv);
		assertEquals(3, content.getChildCount());
		// Tapping an image opens the image preview, and tapping the author's name opens the user
		// home.
		content.getChildAt(1).performClick();
		assertEquals(ImagePreviewActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		detail.findViewById(R.id.feeds_author_name_tv).performClick();
		assertEquals(UserHomeActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		// hot: c4001; new (newest first): c4003 (a reply to c4002), c4002, c4001
		int hot = commentRow(list, "画得太好了！");
		// The hot section comes before the new section.
		assertTrue(hot < commentRow(list, "Reply @樱桃: 已经是原图啦"));

		// An up is kept on this device: reopened, the comment still shows it and takes no second.
		View up = row(list, hot).findViewById(R.id.comment_layout_ll);
		up.performClick();
		assertEquals(str(R.string.comment_up_successed), ShadowToast.getTextOfLatestToast());
		// The up count rises to 26 and the comment_up_successed toast shows.
		assertEquals("26", ((TextView) up.findViewById(R.id.comment_up_tv)).getText().toString());
		// A second detail opened for the same feed starts with the up selected, and a further tap
		// gives the is_uped toast.
		list = comments(openChosen(0));
		up = row(list, commentRow(list, "画得太好了！")).findViewById(R.id.comment_layout_ll);
		assertTrue(up.isSelected());
		up.performClick();
		assertEquals(str(R.string.is_uped), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedDetailHeaderShowsEachFeedType() {
		// image, ring, video, fanju (newest 20 episodes of 24), fanwai, mixin (a video and a ring)
		int[] contentViews = {3, 2, 1, 20, 2, 2};
		// Each index opens the feed at that seed position and counts its content views against the
		// expected number.
		for (int i = 0; i < contentViews.length; i++) {
			FeedDetailActivity detail = openChosen(i);
			ViewGroup content = detail.findViewById(R.id.feeds_content_gv);
			assertEquals("feed " + i, contentViews[i], content.getChildCount());
		}
	}

	@Test
	public void addCommentWithRingAndReplyShowUnderNew() {
		loginAs("u1002");
		FeedDetailActivity detail = openChosen(0);
		detail.findViewById(R.id.add_comment_rl).performClick();
		AddCommentActivity add = next(detail, AddCommentActivity.class);
		((EditText) add.findViewById(R.id.comment_et)).setText("  第二张也不错  ");

		// Attach one ring from the picker.
		add.findViewById(R.id.add_inner_ll).performClick();
		// Only peeked, so next can consume the intent and the same intent can later carry the
		// picker's result.
		Intent ask = shadowOf(add).peekNextStartedActivity();
		RingSelectedActivity picker = next(add, RingSelectedActivity.class);
		picker.findViewById(R.id.item_selected_rl).performClick(); // the first ring, r6001
		picker.findViewById(R.id.finish_tv).performClick();
		// Robolectric does not route the picker's result by itself, so it is handed to the comment
		// screen here.
		shadowOf(add).receiveResult(ask, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		add.findViewById(R.id.submit_comment_tv).performClick();
		settle();
		assertTrue(add.isFinishing());
		// Stored comments come back newest first, so index 0 is the new one, with its content
		// trimmed, the album a2001 and the ring r6001.
		Map<String, Object> stored = server.comments("feed", "f3001").get(0);
		assertEquals("第二张也不错", stored.get("content"));
		assertEquals("a2001", stored.get("album_id"));
		assertEquals("r6001", ((Map<?, ?>) ((List<?>) stored.get("resource")).get(0)).get("_id"));

		// The open detail list shows the new comment with its ring name, after the hot comment and
		// before the older reply in the new section.
		ListView list = comments(detail);
		int added = commentRow(list, "第二张也不错");
		assertTrue(texts(row(list, added)).contains("星之旅人 主题曲"));
		int reply = commentRow(list, "Reply @樱桃: 已经是原图啦");
		assertTrue(added > commentRow(list, "画得太好了！") && added < reply);

		// A tap on a comment replies to it.
		list.performItemClick(row(list, reply), reply, list.getAdapter().getItemId(reply));
		add = next(detail, AddCommentActivity.class);
		((EditText) add.findViewById(R.id.comment_et)).setText("同意");
		add.findViewById(R.id.submit_comment_tv).performClick();
		settle();
		assertEquals("c4003", server.comments("feed", "f3001").get(0).get("parent_id"));
		assertTrue(texts(row(list, commentRow(list, "同意"))).contains("Reply @阿狸: 同意"));
	}

	@Test
	public void tooShortCommentIsRefused() {
		loginAs("u1002");
		FeedDetailActivity detail = openChosen(0);
		detail.findViewById(R.id.add_comment_rl).performClick();
		AddCommentActivity add = next(detail, AddCommentActivity.class);
		((EditText) add.findViewById(R.id.comment_et)).setText(" 好 ");
		add.findViewById(R.id.submit_comment_tv).performClick();
		settle();
		assertEquals(str(R.string.comment_length_notice), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertEquals(3, server.comments("feed", "f3001").size());
	}
}
