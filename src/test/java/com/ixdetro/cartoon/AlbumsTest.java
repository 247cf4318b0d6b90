/*
 * Robolectric tests that drive the album screens as a user would: paging the album list, following
 * and unfollowing, proposing a new album, browsing an album's detail tabs, and choosing an album
 * for a new post. Each test starts from startMain, after a loginAs when a user is needed. It taps
 * views, then calls next to build whichever activity was asked for and settle to let network
 * replies reach the screen. Assertions check both the texts shown and the state the test backend
 * server has stored. row and openDetail find list rows by their visible text, so a row must be
 * laid out on screen before it can be found.
 */
package com.ixdetro.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdetro.cartoon.login.LoginActivity;
import com.ixdetro.cartoon.mananger.UserLoginManager;
import com.ixdetro.cartoon.model.UserBean;
import com.ixdetro.cartoon.view.album.AlbumCreateActivity;
import com.ixdetro.cartoon.view.album.AlbumDetailActivity;
import com.ixdetro.cartoon.view.album.AlbumListActivity;
import com.ixdetro.cartoon.view.album.AlbumNameListActivity;
import com.ixdetro.cartoon.view.common.AddCommentActivity;
import com.ixdetro.cartoon.view.common.MainActivity;
import com.ixdetro.cartoon.view.common.distribute.DistributeFeedImageActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

public class AlbumsTest extends AppTestBase {

	/** The shown list row (not a header or footer) whose texts include text. */
	private static View row(ListView list, String text) {
		// Only the children currently laid out are searched, so a row that is scrolled off screen
		// is not found even though the adapter holds it.
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (texts(child).contains(text)) {
				return child;
			}
		}
		// The failure message lists every shown text in the list, which makes a renamed or missing
		// album easy to spot.
		throw new AssertionError(text + " not in " + texts(list));
	}

	/**
	 * Reads the follow label of a row that row has found, so the button text can be checked after
	 * a follow or an unfollow.
	 */
	private static String followText(View row) {
		return ((TextView) row.findViewById(R.id.album_follow_tv)).getText().toString();
	}

	/**
	 * Taps the album icon on the main screen; next throws unless the activity that was asked for
	 * is an AlbumListActivity.
	 */
	private AlbumListActivity openAllAlbums(MainActivity main) {
		main.findViewById(R.id.main_album_iv).performClick();
		return next(main, AlbumListActivity.class);
	}

	/**
	 * row throws when no shown row contains name, so the detail screen that opens is always the
	 * one for the row that matched.
	 */
	private AlbumDetailActivity openDetail(Activity from, ListView list, String name) {
		row(list, name).performClick();
		return next(from, AlbumDetailActivity.class);
	}

	@Test
	public void albumsTabPagesAlbumsAndOpensOne() {
		MainActivity main = startMain();
		ViewPager pager = main.findViewById(R.id.main_viewpager);
		ListView list = pager.getChildAt(0).findViewById(R.id.albums_lv);
		assertTrue(texts(list).toString(), texts(list).containsAll(java.util.Arrays.asList("星之旅人", "猫咪侦探社")));

		// Scrolling to the end asks for the next page (skip=8), which is empty: the list says so.
		list.setSelection(list.getCount() - 1);
		// settle lets the reply to the next-page request arrive and be shown before the counts are
		// read.
		settle();
		// Taking the header and footer views out of the adapter count leaves only the album rows;
		// 8 means the empty page added nothing to the first page.
		assertEquals(8, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertTrue(texts(list).toString(), texts(list).contains(main.getString(R.string.no_more)));

		// Scrolls back to the top so the target row is laid out again, because row only searches
		// the children that are shown.
		list.setSelection(0);
		settle();
		AlbumDetailActivity detail = openDetail(main, list, "猫咪侦探社");
		assertEquals("猫咪侦探社", ((TextView) detail.findViewById(R.id.album_title_tv)).getText().toString());
	}

	@Test
	public void followFromTheListAndUnfollowFromTheDetail() {
		loginAs("u1003");
		AlbumListActivity albums = openAllAlbums(startMain());
		ListView list = albums.findViewById(R.id.albums_lv);
		// u1003 starts with no follows, so the list shows the empty-follow marker.
		assertTrue(albums.findViewById(R.id.none_follow_iv).isShown());

		// After one tap and settle, the label reads album_follow, the server's follows for u1003
		// are exactly a2002, and the empty-follow marker hides.
		row(list, "猫咪侦探社").findViewById(R.id.album_follow_ll).performClick();
		settle();
		assertEquals(albums.getString(R.string.album_follow), followText(row(list, "猫咪侦探社")));
		assertEquals(Collections.singletonList("a2002"), server.user("u1003").get("follows"));
		assertFalse(albums.findViewById(R.id.none_follow_iv).isShown());

		AlbumDetailActivity detail = openDetail(albums, list, "猫咪侦探社");
		View follow = detail.findViewById(R.id.album_top_fav_sll);
		// The detail screen opened from the same list starts with the follow control selected,
		// which agrees with the follow made in the list.
		assertTrue(follow.isSelected());
		follow.performClick();
		settle();
		assertFalse(follow.isSelected());
		assertEquals(Collections.emptyList(), server.user("u1003").get("follows"));
		// The list below got the change too.
		assertEquals(albums.getString(R.string.album_unfollow), followText(row(list, "猫咪侦探社")));
	}

	@Test
	public void followNeedsLoginAndARefusedFollowPutsTheButtonBack() {
		// When logged out, a tap on follow asks for LoginActivity and leaves the button
		// unselected.
		UserLoginManager.logout(RuntimeEnvironment.getApplication());
		AlbumListActivity albums = openAllAlbums(startMain());
		ListView list = albums.findViewById(R.id.albums_lv);
		row(list, "机甲少女").findViewById(R.id.album_follow_ll).performClick();
		next(albums, LoginActivity.class);
		assertFalse(row(list, "机甲少女").findViewById(R.id.album_follow_ll).isSelected());

		// Logged in on this device, but the server does not know the session: code 4.
		UserBean user = new UserBean();
		user.id = "u1003";
		UserLoginManager.loginSuccess(RuntimeEnvironment.getApplication(), "picasso:expired", user);
		albums = openAllAlbums(startMain());
		list = albums.findViewById(R.id.albums_lv);
		View follow = row(list, "机甲少女").findViewById(R.id.album_follow_ll);
		follow.performClick();
		// The button is selected as soon as it is tapped, before any reply; after settle the
		// refused reply turns it back, restores the album_unfollow label, asks for login and
		// leaves the server's follows empty.
		assertTrue(follow.isSelected());
		settle();
		assertFalse(follow.isSelected());
		assertEquals(albums.getString(R.string.album_unfollow), followText(row(list, "机甲少女")));
		next(albums, LoginActivity.class);
		assertEquals(Collections.emptyList(), server.user("u1003").get("follows"));
	}

	@Test
	public void proposeAnAlbum() {
		AlbumListActivity albums = openAllAlbums(startMain());
		albums.findViewById(R.id.album_top_create_tv).performClick();
		AlbumCreateActivity create = next(albums, AlbumCreateActivity.class);

		// An empty name is refused with the album_create_empty toast before any request is made.
		create.findViewById(R.id.album_create_submit_tv).performClick();
		assertEquals(create.getString(R.string.album_create_empty), ShadowToast.getTextOfLatestToast());

		((EditText) create.findViewById(R.id.album_create_et)).setText(" 火影 & 海贼 ");
		create.findViewById(R.id.album_create_submit_tv).performClick();
		settle();
		assertEquals(create.getString(R.string.album_create_success), ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.singletonList("火影 & 海贼"), server.proposals());

		// With the server gone the proposal is not sent, and the screen says it failed.
		server.stop();
		((EditText) create.findViewById(R.id.album_create_et)).setText("银魂");
		create.findViewById(R.id.album_create_submit_tv).performClick();
		settle();
		assertEquals(create.getString(R.string.op_failed_try), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void albumDetailShowsHeaderTabsShareAndComment() {
		// u1002 already follows 星之旅人, so the detail's follow control starts out selected.
		loginAs("u1002");
		AlbumListActivity albums = openAllAlbums(startMain());
		AlbumDetailActivity detail = openDetail(albums, albums.findViewById(R.id.albums_lv), "星之旅人");
		View header = detail.findViewById(R.id.album_detail_header_view);
		List<String> shown = texts(header);
		assertTrue(shown.toString(), shown.contains("星之旅人") && shown.contains("冒险/热血"));
		assertTrue(detail.findViewById(R.id.album_top_fav_sll).isSelected());

		ViewPager pager = detail.findViewById(R.id.album_detail_vp);
		List<String> official = texts(pager.getChildAt(0));
		assertEquals(detail.getString(R.string.fanju_title), official.get(0));
		assertTrue(official.toString(), official.contains("官方小编"));

		// setCurrentItem with false switches pages without animation; settle then loads that
		// page's data before its texts are read.
		pager.setCurrentItem(1, false);
		settle();
		ListView fans = pager.getChildAt(1).findViewById(R.id.feeds_lv);
		assertTrue(texts(fans).toString(), texts(fans).contains("阿狸"));

		pager.setCurrentItem(2, false);
		settle();
		assertTrue(texts(pager.getChildAt(2)).toString(), texts(pager.getChildAt(2)).contains("今年最喜欢的动画"));

		// The share button shows a popup that contains a WeChat option; it is dismissed once that
		// has been checked.
		detail.findViewById(R.id.album_top_share_iv).performClick();
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share.isShowing());
		assertNotNull(share.getContentView().findViewById(R.id.feed_op_share_wx));
		share.dismiss();

		// The comment button passes the album's id, a2001, to AddCommentActivity under
		// key_comment_id.
		detail.findViewById(R.id.add_comment_rl).performClick();
		AddCommentActivity add = next(detail, AddCommentActivity.class);
		assertEquals("a2001", add.getIntent().getStringExtra("key_comment_id"));
	}

	@Test
	public void albumPickerReturnsTheChosenAlbum() {
		loginAs("u1001");
		AlbumListActivity albums = openAllAlbums(startMain());
		AlbumDetailActivity detail = openDetail(albums, albums.findViewById(R.id.albums_lv), "星之旅人");
		// The distribute icon shows a popup of post types; choosing the image type opens the image
		// post screen with this album already filled in.
		detail.findViewById(R.id.album_detail_distribute_iv).performClick();
		PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		types.getContentView().findViewById(R.id.distribute_image_ll).performClick();
		DistributeFeedImageActivity post = next(detail, DistributeFeedImageActivity.class);
		TextView albumName = post.findViewById(R.id.distribute_album_title_tv);
		assertEquals("星之旅人", albumName.getText().toString());

		post.findViewById(R.id.distribute_album_rl).performClick();
		// The intent is only peeked, so next can still consume it and the same intent can later
		// carry the picker's result back.
		Intent asked = shadowOf(post).peekNextStartedActivityForResult().intent;
		AlbumNameListActivity picker = next(post, AlbumNameListActivity.class);
		ListView list = picker.findViewById(R.id.albums_lv);
		// The album that is currently chosen shows its check mark; tapping another album moves the
		// check mark to it.
		assertTrue(row(list, "星之旅人").findViewById(R.id.album_checked_iv).isShown());
		row(list, "机甲少女").performClick();
		assertFalse(row(list, "星之旅人").findViewById(R.id.album_checked_iv).isShown());
		picker.findViewById(R.id.top_bar_back_ll).performClick();

		assertTrue(picker.isFinishing());
		// Robolectric does not deliver the picker's result by itself, so the result code and
		// intent are handed to the post screen here.
		shadowOf(post).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("机甲少女", albumName.getText().toString());
	}
}
