/*
 * Exercises posting from an album screen, with every test logged in as u1001 and starting from
 * 星之旅人. choose opens the album's post popup and the chosen editor, the pickers are driven through
 * tab, items and pick, and returnTo hands a finished screen's result back to the editor. published
 * then polls the server until feed f90001 is marked published. deviceImage writes a PNG to disk
 * and registers it with the MediaProvider declared here, so the image picker's device tab has a
 * row to show. Static capture lists of the sharing classes are cleared before the sharing test
 * reads them.
 */
package com.ixdetro.cartoon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Parcel;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdetro.cartoon.model.FeedBean;
import com.ixdetro.cartoon.model.adapter.ImagePreviewAdapter;
import com.ixdetro.cartoon.view.album.AlbumDetailActivity;
import com.ixdetro.cartoon.view.album.AlbumNameListActivity;
import com.ixdetro.cartoon.view.common.MainActivity;
import com.ixdetro.cartoon.view.common.distribute.DistributeFeedImageActivity;
import com.ixdetro.cartoon.view.common.distribute.DistributeFeedRingActivity;
import com.ixdetro.cartoon.view.common.distribute.DistributeFeedVideoActivity;
import com.ixdetro.cartoon.view.common.distribute.ImageSelectedActivity;
import com.ixdetro.cartoon.view.common.distribute.RingSelectedActivity;
import com.ixdetro.cartoon.view.common.distribute.VideoSelectedActivity;
import com.ixdetro.cartoon.view.preview.DistributePreviewActivity;
import com.ixdetro.cartoon.view.preview.ImagePreviewActivity;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.StandInWeiboShareAPI;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.StandInWXAPI;
import com.tencent.tauth.Tencent;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stub.backend.BackendServer;

public class PostingTest extends AppTestBase {

	@Test
	public void postsAnImageFeedWithALocalAndAnOnlineImage() throws Exception {
		// deviceImage must run before the picker opens so the device tab finds the PNG in the
		// media store; its file is kept so its bytes can be compared after upload.
		File local = deviceImage();
		loginAs("u1001");
		AlbumDetailActivity album = openAlbum(startMain(), "星之旅人");
		DistributeFeedImageActivity post = choose(album, R.id.distribute_image_ll, DistributeFeedImageActivity.class);
		GridLayout grid = post.findViewById(R.id.distribute_content_gl);
		grid.getChildAt(0).performClick();
		ImageSelectedActivity picker = next(post, ImageSelectedActivity.class);
		// Tab 0 yields a server image and tab 1 the device image, so the post mixes one online and
		// one local item.
		pick(tab(picker, 0), 0);
		pick(tab(picker, 1), 0);
		picker.findViewById(R.id.finish_tv).performClick();
		returnTo(picker, post);
		// The grid keeps one tile per chosen image plus the trailing add tile, so two picks give
		// three children.
		assertEquals(3, grid.getChildCount()); // two images and the add tile

		((EditText) post.findViewById(R.id.distribute_et)).setText("旅途的照片");
		post.findViewById(R.id.distribute_tv).performClick();
		// published polls because uploading and publishing complete asynchronously.
		Map<String, Object> feed = published("f90001");
		assertEquals(post.getString(R.string.distribute_success), ShadowToast.getTextOfLatestToast());
		assertEquals("旅途的照片", feed.get("desc"));
		List<Map<String, Object>> images = resources(feed);
		assertEquals(2, images.size());
		// The resources keep picking order. The online pick keeps its server URL, and the local
		// one must be served back with exactly the bytes deviceImage wrote.
		assertTrue(images.get(0).get("url").toString().endsWith("/media/img1.png"));
		assertArrayEquals(Files.readAllBytes(local.toPath()), served(images.get(1).get("url")));

		// Reopening the album from a fresh main screen reads the fan-feed tab anew; the entry must
		// not be marked local and must carry both images.
		FeedBean shown = fanFeed(openAlbum(startMain(), "星之旅人"), "f90001");
		assertFalse(shown.isLocal);
		assertEquals(2, shown.images.size());
	}

	@Test
	public void aFailedUploadDoesNotPublishTheFeed() throws Exception {
		deviceImage();
		loginAs("u1001");
		DistributeFeedImageActivity post = choose(openAlbum(startMain(), "星之旅人"), R.id.distribute_image_ll, DistributeFeedImageActivity.class);
		((GridLayout) post.findViewById(R.id.distribute_content_gl)).getChildAt(0).performClick();
		ImageSelectedActivity picker = next(post, ImageSelectedActivity.class);
		pick(tab(picker, 1), 0);
		picker.findViewById(R.id.finish_tv).performClick();
		returnTo(picker, post);

		System.setProperty("cartoon.upload", "127.0.0.1:1"); // the upload host cannot be reached
		post.findViewById(R.id.distribute_tv).performClick();
		// Five rounds of 2 s of main-looper time plus settle give the failing upload time to end
		// before the feed is checked.
		for (int i = 0; i < 5; i++) {
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			settle();
		}
		// The server holds a record for f90001 whose published flag stays false, and no success
		// toast is shown.
		assertEquals(false, server.feed("f90001").get("published"));
		assertFalse(post.getString(R.string.distribute_success).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void postsARingFeedFoundByTheAlbumName() throws Exception {
		loginAs("u1001");
		AlbumDetailActivity album = openAlbum(startMain(), "星之旅人");
		DistributeFeedRingActivity post = choose(album, R.id.distribute_ring_ll, DistributeFeedRingActivity.class);
		post.findViewById(R.id.add_inner_ll).performClick();
		RingSelectedActivity picker = next(post, RingSelectedActivity.class);
		assertEquals(2, items(tab(picker, 0)).size()); // r6001 and r6004, both of 星之旅人
		// Position 1 of the album-filtered ring tab is r6004, which the published feed must carry
		// as its first resource.
		pick(tab(picker, 0), 1);
		picker.findViewById(R.id.finish_tv).performClick();
		returnTo(picker, post);

		post.findViewById(R.id.distribute_tv).performClick();
		Map<String, Object> feed = published("f90001");
		assertEquals("ring", feed.get("feed_type"));
		assertEquals("r6004", resources(feed).get(0).get("_id"));
		assertEquals(FeedBean.RES_TYPE_RING, fanFeed(openAlbum(startMain(), "星之旅人"), "f90001").resourceType);
	}

	@Test
	public void sharesTheNewFeedToEachChosenTargetOneAtEachResume() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The capture lists are static, so they are cleared first to hold only this test's share
		// requests.
		Tencent.qzoneBundles.clear();
		StandInWeiboShareAPI.sentRequests.clear();
		StandInWXAPI.sentRequests.clear();
		loginAs("u1001");
		DistributeFeedRingActivity post = choose(openAlbum(startMain(), "星之旅人"), R.id.distribute_ring_ll,
				DistributeFeedRingActivity.class);
		post.findViewById(R.id.add_inner_ll).performClick();
		RingSelectedActivity picker = next(post, RingSelectedActivity.class);
		pick(tab(picker, 0), 0);
		picker.findViewById(R.id.finish_tv).performClick();
		returnTo(picker, post);
		post.findViewById(R.id.sync_qzone).performClick();
		post.findViewById(R.id.sync_weibo).performClick();
		post.findViewById(R.id.sync_timeline).performClick();

		// QZone is shared right after publishing, while Weibo waits for the next resume and the
		// WeChat timeline for the one after that. Each resume sends one pending share, and all
		// three must carry the same share page URL.
		post.findViewById(R.id.distribute_tv).performClick();
		published("f90001");
		String page = server.url("/v1/share/feed/f90001");
		assertEquals(page, Tencent.qzoneBundles.get(0).getString(QzoneShare.SHARE_TO_QQ_TARGET_URL));
		assertTrue(StandInWeiboShareAPI.sentRequests.isEmpty());
		resume(post);
		SendMultiMessageToWeiboRequest weibo = (SendMultiMessageToWeiboRequest) StandInWeiboShareAPI.sentRequests.get(0);
		assertEquals(page, ((WebpageObject) weibo.multiMessage.mediaObject).actionUrl);
		assertTrue(StandInWXAPI.sentRequests.isEmpty());
		resume(post);
		SendMessageToWX.Req timeline = (SendMessageToWX.Req) StandInWXAPI.sentRequests.get(0);
		// The WeChat SDK's WXSceneTimeline value is 1, so the request goes to the timeline rather
		// than a chat.
		assertEquals(1, timeline.scene);
		assertEquals(page, ((WXWebpageObject) timeline.message.mediaObject).webpageUrl);
	}

	/** The user comes back from a share screen. */
	private static void resume(Activity activity) {
		// Pausing and then resuming through the instrumentation runs the activity's onPause and
		// onResume, as coming back from another app would.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
		settle();
	}

	@Test
	public void postsAVideoFeedWithARing() throws Exception {
		loginAs("u1001");
		AlbumDetailActivity album = openAlbum(startMain(), "星之旅人");
		DistributeFeedVideoActivity post = choose(album, R.id.distribute_video_ll, DistributeFeedVideoActivity.class);
		GridLayout videos = post.findViewById(R.id.distribute_content_gl);
		videos.getChildAt(0).performClick();
		VideoSelectedActivity videoPicker = next(post, VideoSelectedActivity.class);
		// The picker first lists only the album's video (one item). After the 机甲 search the same
		// grid view holds the results, and position 0 is v7001.
		AbsListView found = tab(videoPicker, 0);
		assertEquals(1, items(found).size()); // v7003, the album's video
		EditText search = videoPicker.findViewById(R.id.search_et);
		search.setText("机甲");
		videoPicker.findViewById(R.id.search_tv).performClick();
		settle();
		pick(found, 0); // v7001
		videoPicker.findViewById(R.id.finish_tv).performClick();
		returnTo(videoPicker, post);

		// The ring section has its own add tile, looked up inside distribute_ring_gl so it is not
		// confused with the video grid's tile.
		post.findViewById(R.id.distribute_ring_gl).findViewById(R.id.add_ll).performClick();
		RingSelectedActivity ringPicker = next(post, RingSelectedActivity.class);
		pick(tab(ringPicker, 0), 0);
		ringPicker.findViewById(R.id.finish_tv).performClick();
		returnTo(ringPicker, post);

		post.findViewById(R.id.distribute_tv).performClick();
		Map<String, Object> feed = published("f90001");
		// A video posted with a ring is published as feed_type mixin, with the video first and the
		// ring second in resource.
		assertEquals("mixin", feed.get("feed_type"));
		assertEquals("v7001", resources(feed).get(0).get("_id"));
		assertEquals("r6001", resources(feed).get(1).get("_id"));
		assertNotNull(fanFeed(openAlbum(startMain(), "星之旅人"), "f90001"));
	}

	@Test
	public void changesTheAlbumOfAPost() {
		loginAs("u1001");
		AlbumDetailActivity album = openAlbum(startMain(), "星之旅人");
		DistributeFeedImageActivity post = choose(album, R.id.distribute_image_ll, DistributeFeedImageActivity.class);
		post.findViewById(R.id.distribute_album_rl).performClick();
		AlbumNameListActivity albums = next(post, AlbumNameListActivity.class);
		// The album list rows are found by their visible text; leaving through the top-bar back
		// button must still hand the choice back as the screen's result.
		tap(albums.getWindow().getDecorView(), "猫咪侦探社");
		albums.findViewById(R.id.top_bar_back_ll).performClick();
		returnTo(albums, post);
		assertEquals("猫咪侦探社", ((TextView) post.findViewById(R.id.distribute_album_title_tv)).getText().toString());
	}

	@Test
	public void removesAChosenImageInThePreview() throws Exception {
		loginAs("u1001");
		AlbumDetailActivity album = openAlbum(startMain(), "星之旅人");
		DistributeFeedImageActivity post = choose(album, R.id.distribute_image_ll, DistributeFeedImageActivity.class);
		GridLayout grid = post.findViewById(R.id.distribute_content_gl);
		grid.getChildAt(0).performClick();
		ImageSelectedActivity picker = next(post, ImageSelectedActivity.class);
		pick(tab(picker, 0), 0);
		pick(tab(picker, 0), 1);
		picker.findViewById(R.id.finish_tv).performClick();
		returnTo(picker, post);

		// Tapping the second thumbnail (child 1) must open the preview at page 1. nextCopied sends
		// the intent through a Parcel, so the preview works on copies of the extras.
		grid.getChildAt(1).findViewById(R.id.iamge_iv).performClick();
		DistributePreviewActivity preview = nextCopied(post, DistributePreviewActivity.class);
		assertEquals(1, ((ViewPager) preview.findViewById(R.id.preview_viewpager)).getCurrentItem());
		preview.findViewById(R.id.distribute_preview_delete_tv).performClick();
		preview.findViewById(R.id.top_bar_back_ll).performClick();
		returnTo(preview, post);
		// After the delete the grid holds the remaining image and the add tile.
		assertEquals(2, grid.getChildCount()); // the first image and the add tile
	}

	@Test
	public void previewSwipesThroughOnlineAndLocalImages() throws Exception {
		deviceImage();
		loginAs("u1001");
		AlbumDetailActivity album = openAlbum(startMain(), "星之旅人");
		DistributeFeedImageActivity post = choose(album, R.id.distribute_image_ll, DistributeFeedImageActivity.class);
		((GridLayout) post.findViewById(R.id.distribute_content_gl)).getChildAt(0).performClick();
		ImageSelectedActivity picker = next(post, ImageSelectedActivity.class);
		// Position 2 of the online tab and the device image give one online and one local page to
		// swipe between.
		pick(tab(picker, 0), 2);
		pick(tab(picker, 1), 0);
		picker.findViewById(R.id.image_selected_preview_tv).performClick();

		ImagePreviewActivity preview = next(picker, ImagePreviewActivity.class);
		ViewPager pager = preview.findViewById(R.id.imagedetail_viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		// 100 ms of looper time lets the first page's image load before its drawable is checked.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		settle();
		assertNotNull(shown(pager).getDrawable());
		swipe(pager);
		assertEquals(1, pager.getCurrentItem());
		settle();
		assertNotNull(shown(pager).getDrawable());
	}

	@Test
	public void refusesMoreThanTheMaximum() {
		loginAs("u1001");
		AlbumDetailActivity album = openAlbum(startMain(), "星之旅人");
		DistributeFeedVideoActivity post = choose(album, R.id.distribute_video_ll, DistributeFeedVideoActivity.class);
		((GridLayout) post.findViewById(R.id.distribute_content_gl)).getChildAt(0).performClick();
		VideoSelectedActivity picker = next(post, VideoSelectedActivity.class);
		EditText search = picker.findViewById(R.id.search_et);
		// An empty search lists more than one video, so a second pick is possible and must be
		// refused.
		search.setText("");
		picker.findViewById(R.id.search_tv).performClick();
		settle();
		pick(tab(picker, 0), 0);
		pick(tab(picker, 0), 1);
		assertEquals(post.getString(R.string.max_selected), ShadowToast.getTextOfLatestToast());
		// The finish label counts picks against the limit; 1/1 shows the video picker accepts a
		// single video.
		assertEquals("完成(1/1)", ((TextView) picker.findViewById(R.id.finish_tv)).getText().toString());
	}

	@Test
	public void refusesAnEmptyPost() {
		loginAs("u1001");
		AlbumDetailActivity album = openAlbum(startMain(), "星之旅人");
		DistributeFeedImageActivity post = choose(album, R.id.distribute_image_ll, DistributeFeedImageActivity.class);
		post.findViewById(R.id.distribute_tv).performClick();
		settle();
		assertEquals(post.getString(R.string.feed_distribute_file_empty), ShadowToast.getTextOfLatestToast());
		// No feed record is created on the server, and the editor stays open for the user to add
		// content.
		assertNull(server.feed("f90001"));
		assertFalse(post.isFinishing());
	}

	// ---------------------------------------------------------------- the user's ways through

	private AlbumDetailActivity openAlbum(MainActivity main, String name) {
		ViewPager pager = main.findViewById(R.id.main_viewpager);
		// Jumping to page 0 first ensures the album rows are laid out, so tap can find the name.
		pager.setCurrentItem(0, false);
		settle();
		tap(pager, name);
		return next(main, AlbumDetailActivity.class);
	}

	private <T extends Activity> T choose(AlbumDetailActivity album, int type, Class<T> cls) {
		album.findViewById(R.id.album_detail_distribute_iv).performClick();
		// The post types sit in a PopupWindow, so the button is looked up in the application's
		// latest popup rather than in the album's view tree.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(type).performClick();
		return next(album, cls);
	}

	/** Swipes the pager one page on as a finger does, and draws frames until it settles. */
	private static void swipe(ViewPager pager) {
		pager.beginFakeDrag();
		// Dragging left by 60% of the width passes the halfway point, so endFakeDrag settles on
		// the next page; a 480 px wide pager is dragged by -288 px.
		pager.fakeDragBy(-pager.getWidth() * 0.6f);
		pager.endFakeDrag();
		// ViewPager advances its settle scroll in computeScroll during draw. 60 frames of 16 ms,
		// about one second, are therefore drawn onto a 1x1 bitmap.
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 60; i++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			pager.getRootView().draw(canvas);
		}
	}

	/** The image of the preview page the pager shows. */
	private static ImageView shown(ViewPager pager) {
		ImagePreviewAdapter adapter = (ImagePreviewAdapter) pager.getAdapter();
		// The adapter is asked for the fragment of the current page, and the image view inside
		// that fragment's view holds the loaded picture.
		return adapter.getPreviewFragment(pager.getCurrentItem()).getView().findViewById(R.id.image);
	}

	/** The grid of the picker's index-th tab, shown and loaded. */
	private static AbsListView tab(Activity picker, int index) {
		ViewPager pager = picker.findViewById(R.id.viewpager);
		pager.setCurrentItem(index, false);
		settle();
		// The page view is looked up by child index, so index must match the order in which the
		// pager holds its page views.
		return pager.getChildAt(index).findViewById(R.id.item_gv);
	}

	/** The selection marks of the items the grid shows, in order. */
	private static List<View> items(AbsListView grid) {
		List<View> marks = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Rows without an item_selected_rl are skipped, so positions count only selectable
			// items among the attached rows.
			View mark = grid.getChildAt(i).findViewById(R.id.item_selected_rl);
			if (mark != null) {
				marks.add(mark);
			}
		}
		return marks;
	}

	private static void pick(AbsListView grid, int position) {
		// A position beyond the rows the grid has laid out throws an IndexOutOfBoundsException.
		items(grid).get(position).performClick();
	}

	/** As next(), with the extras copied through a parcel as the system copies them between screens. */
	private static <T extends Activity> T nextCopied(Activity from, Class<T> cls) {
		Parcel parcel = Parcel.obtain();
		shadowOf(from).getNextStartedActivity().writeToParcel(parcel, 0);
		// The read must restart from the beginning of the parcel, or createFromParcel would read
		// past the written data; the result is an Intent whose Parcelable extras are fresh copies.
		parcel.setDataPosition(0);
		T activity = Robolectric.buildActivity(cls, Intent.CREATOR.createFromParcel(parcel)).setup().get();
		settle();
		return activity;
	}

	/** Delivers what the finished screen set as its result to the screen that started it. */
	private static void returnTo(Activity finished, Activity from) {
		ShadowActivity shadow = shadowOf(finished);
		assertTrue(finished.isFinishing());
		// receiveResult matches the finished screen's own intent to the request the starter made,
		// then passes the recorded result code and data to the starter's onActivityResult.
		shadowOf(from).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		settle();
	}

	/**
	 * Waits for the feed to be published: the screen confirms it after its uploads complete, or
	 * 2 s after the first reply when every item was online.
	 */
	private Map<String, Object> published(String id) {
		// Ten rounds of 2 s of looper time, 20 s in all, cover the 2 s delay the doc comment
		// describes. A null feed means the server has no record yet, so polling goes on.
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			settle();
			Map<String, Object> feed = server.feed(id);
			if (feed != null && Boolean.TRUE.equals(feed.get("published"))) {
				return feed;
			}
		}
		throw new AssertionError(id + " was not published");
	}

	/** The feed with this id in the album's fan-feed tab. */
	private static FeedBean fanFeed(AlbumDetailActivity album, String id) {
		ViewPager pager = album.findViewById(R.id.album_detail_vp);
		pager.setCurrentItem(1, false);
		settle();
		ListView list = pager.getChildAt(1).findViewById(R.id.feeds_lv);
		// Only FeedBean items are compared by id; anything else in the adapter is skipped.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof FeedBean && id.equals(((FeedBean) item).id)) {
				return (FeedBean) item;
			}
		}
		throw new AssertionError(id + " not in the fan-feed tab");
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> resources(Map<String, Object> feed) {
		// The server keeps a feed's resources as a list of maps under "resource", in the order the
		// post sent them.
		return (List<Map<String, Object>>) feed.get("resource");
	}

	private static byte[] served(Object url) throws Exception {
		// Fetches what the server serves at the stored URL, so the uploaded bytes can be compared
		// with the local file.
		try (InputStream in = new URL(url.toString()).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Taps the row that shows the text. */
	private static void tap(View root, String text) {
		View view = find(root, text);
		// Climbs from the matching text view to its nearest ancestor with a click listener. find
		// returns null when the text is absent, which ends the test here with a
		// NullPointerException.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static View find(View root, String text) {
		// The search is depth-first in child order, with exact whole-text matching, and returns
		// the first match found.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- the device's pictures

	/** A PNG in a camera folder on mounted storage, with its row in the media store. */
	private static File deviceImage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The MediaProvider below is registered under MediaStore.AUTHORITY, so queries on the
		// images content URI reach it.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/Camera");
		dir.mkdirs();
		File file = new File(dir, "trip.png");
		// The PNG's bytes are read from the classpath resource media/img5.png next to
		// BackendServer.
		try (InputStream in = BackendServer.class.getResourceAsStream("media/img5.png")) {
			Files.write(file.toPath(), in.readAllBytes());
		}
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		return file;
	}

	/** The media store as the picker reads it: rows with a file path and a MIME type. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Rows live as long as the provider instance and are returned in insert order.
		 */
		private final List<ContentValues> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Projection, selection, arguments and order are ignored: every stored row comes back
			// with just the DATA and MIME_TYPE columns.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE});
			for (ContentValues row : rows) {
				cursor.addRow(new Object[] {row.get(MediaStore.Images.Media.DATA), row.get(MediaStore.Images.Media.MIME_TYPE)});
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// The returned URI ends with the new row's 1-based position; the first insert gives
			// the content URI followed by /1.
			return Uri.withAppendedPath(uri, "" + rows.size());
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
