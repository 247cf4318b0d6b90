/*
 * Reaches web pages, video, ring playback, app downloads and the episode screen through the main
 * screen's chosen tab, or by calling a screen's `launch` directly. Web pages are checked through
 * the WebView shadow: the last loaded URL, history counters, the `WebViewClient` and the
 * JavaScript objects named "Android" and "clientObj", whose methods the tests call as a page
 * would. Media is made playable by registering its length with `ShadowMediaPlayer` before it is
 * prepared. Time is advanced with the main looper, and downloads are checked through the
 * notifications they post and through `DonwloadActivity`, which the notifications' intents start.
 * Some downloads use a raw loopback socket so the test decides when and how many bytes arrive.
 */
package com.ixdetro.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.os.Vibrator;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixdetro.cartoon.mananger.MPlayerManager;
import com.ixdetro.cartoon.model.FanjuBean;
import com.ixdetro.cartoon.model.VideoBean;
import com.ixdetro.cartoon.view.common.MainActivity;
import com.ixdetro.cartoon.view.common.web.WebActivity;
import com.ixdetro.cartoon.view.common.web.WebClient;
import com.ixdetro.cartoon.view.fan.FanDetailActivity;
import com.ixdetro.download.DonwloadActivity;
import com.ixdetro.video.JSInvokeNativeMethod;
import com.ixdetro.video.VideoPlayerActivity;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * Web pages and their bridge, video and ring playback, the app download and the episode screen,
 * each from where a user reaches it on the stand-in's data (the last two from their own calls).
 */
public class WebAndMediaTest extends AppTestBase {

	/**
	 * Set by `chosen(MainActivity)`; the tests use it as the starting activity for `next` and to
	 * read string resources.
	 */
	private MainActivity main;

	private ListView chosen() {
		return chosen(startMain());
	}

	/**
	 * Switches the given main screen to page 1, the chosen tab, and returns its feed list; every
	 * feed-based test comes through here.
	 */
	private ListView chosen(MainActivity activity) {
		main = activity;
		ViewPager pager = main.findViewById(R.id.main_viewpager);
		pager.setCurrentItem(1, false);
		settle();
		return pager.getChildAt(1).findViewById(R.id.feeds_lv);
	}

	/** The chosen tab's row of the feed whose text is desc, scrolled to the top. */
	private static View feedRow(ListView list, String desc) {
		// Starts at the first position after the headers. Each position in turn is placed at the
		// top with `setSelection`, and idling the looper lays it out so that child 0 is its row;
		// for example, with one header and five items, p runs from 1 to 4.
		for (int p = list.getHeaderViewsCount(); p < list.getCount(); p++) {
			list.setSelection(p);
			ShadowLooper.idleMainLooper();
			View row = list.getChildAt(0);
			if (texts(row).contains(desc)) {
				return row;
			}
		}
		// Reaching the end without a match fails the test, rather than returning null.
		throw new AssertionError("no row " + desc);
	}

	/** The item (the TextView's parent) that shows text. */
	private static View item(View root, String text) {
		// Depth-first search; it returns the parent of the first TextView whose whole text equals
		// `text`, so a partial match never counts, and it returns null when nothing matches.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (View) root.getParent();
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = item(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static WebView webView(Activity web) {
		return web.findViewById(R.id.web_view);
	}

	private static String videoUri(VideoPlayerActivity player) {
		VideoView video = player.findViewById(R.id.video_vv);
		return shadowOf(video).getVideoURIString();
	}

	private static boolean shown(Activity activity, int id) {
		// Checks only the view's own visibility, not its parents'.
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The page that the chosen tab's 夏日活动 banner opens. */
	private WebActivity eventPage() {
		chosen();
		// The banner is found by its label anywhere inside the main pager.
		item(main.findViewById(R.id.main_viewpager), "夏日活动").performClick();
		return next(main, WebActivity.class);
	}

	@Test
	public void webBannerOpensThePageWithItsBars() {
		WebActivity web = eventPage();
		WebView page = webView(web);
		// No top bar or bottom bar parameter is in the URL, so the default state of each bar is
		// checked.
		assertEquals(server.url("/v1/page/event"), shadowOf(page).getLastLoadedUrl());
		// no topbar parameter hides the top bar, no bottombar parameter keeps the bottom bar
		assertFalse(shown(web, R.id.web_top_bar_layout));
		assertTrue(shown(web, R.id.web_menu_layout));

		// a link on the page loads in place (the WebView keeps both in its history), then back,
		// forward and refresh work on it
		shadowOf(page).pushEntryToHistory(page.getUrl());
		String link = server.url("/v1/copyright");
		// Returning false for a link on the page's own server leaves the loading to the WebView.
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
		page.loadUrl(link);
		shadowOf(page).pushEntryToHistory(link);
		web.findViewById(R.id.web_goback).performClick();
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		// After one step back there is a page ahead, so the forward button must be enabled.
		assertTrue(web.findViewById(R.id.web_goforward).isEnabled());
		web.findViewById(R.id.web_goforward).performClick();
		assertEquals(1, shadowOf(page).getGoForwardInvocations());
		web.findViewById(R.id.web_refresh).performClick();
		assertEquals(1, shadowOf(page).getReloadInvocations());

		// the more menu opens the page in the browser
		web.findViewById(R.id.web_more).performClick();
		// The more button opens a pop-up, which is read from the application's latest pop-up
		// window.
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.web_menu_item1).performClick();
		Intent browser = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(page.getUrl(), browser.getDataString());
	}

	@Test
	public void pageLinkWithAFragmentLoadsAsClicked() {
		WebView page = webView(eventPage());
		String link = server.url("/v1/page/event?q=Tom%26Jerry#top");
		// True means the app loaded the link itself; the last loaded URL must keep the encoded %26
		// and the #top fragment exactly.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
		assertEquals(link, shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void jsBridgeAnswersThePage() {
		WebActivity web = eventPage();
		// the page calls window.Android.*
		WebClient android = (WebClient) shadowOf(webView(web)).getJavascriptInterface("Android");

		assertEquals("local", android.getChannel());
		assertEquals("1.0", android.getVersionName());
		assertEquals(1, android.getVersionCode());
		assertTrue(android.hasConnection());
		assertTrue(android.getDisplayW() > 0);
		android.ToastClient("欢迎参加");
		assertEquals("欢迎参加", ShadowToast.getTextOfLatestToast());
		assertTrue(android.vibrate(200));
		// The Vibrator shadow records the duration it was asked for, 200 ms.
		assertEquals(200, shadowOf((Vibrator) web.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertTrue(android.showDialog("活动", "签到双倍积分", "好的"));
		// The dialog is posted to the main looper, so it exists only after the looper has been
		// idled.
		ShadowLooper.idleMainLooper();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("签到双倍积分"));

		// a window the page opens shows the bars its parameters ask for
		assertTrue(android.openWebWindow(server.url("/v1/page/video?topbar=true&bottombar=false")));
		WebActivity opened = next(web, WebActivity.class);
		assertTrue(shown(opened, R.id.web_top_bar_layout));
		assertFalse(shown(opened, R.id.web_menu_layout));

		assertTrue(android.closeWindow());
		// `closeWindow` finishes the screen whose page made the call.
		assertTrue(web.isFinishing());
	}

	@Test
	public void bridgeDialogAndZoomWorkFromTheBridgeThread() throws Exception {
		WebActivity web = eventPage();
		WebView page = webView(web);
		// the page has started loading, as the WebView reports it
		shadowOf(page).getWebViewClient().onPageStarted(page, page.getUrl(), null);
		WebClient android = (WebClient) shadowOf(page).getJavascriptInterface("Android");
		// the WebView runs the page's calls on a thread of its own
		boolean[] shown = new boolean[1];
		// Both calls run off the main thread, as the WebView's own thread would; `join` makes sure
		// they have returned before `settle` runs any work they posted.
		Thread bridge = new Thread(() -> {
			shown[0] = android.showDialog("活动", "签到双倍积分", "好的");
			android.enableZoom(false);
		});
		bridge.start();
		bridge.join();
		settle();
		assertTrue(shown[0]);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("签到双倍积分"));
		assertFalse(page.getSettings().supportZoom());
	}

	@Test
	public void feedVideoPlaysInThePlayer() {
		View row = feedRow(chosen(), "机甲战斗剪辑");
		((View) row.findViewById(R.id.video_cover_iv).getParent()).performClick();
		VideoPlayerActivity player = next(main, VideoPlayerActivity.class);
		String url = server.url("/media/video1.mp4");
		assertEquals(url, videoUri(player));
		VideoView video = player.findViewById(R.id.video_vv);

		// the stream is prepared, as VideoView reports it: the bar shows its length
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(95000, 0));
		MediaPlayer stream = new MediaPlayer();
		try {
			stream.setDataSource(url);
			stream.prepare();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// The prepared listener is called by hand with the prepared player, since the VideoView
		// shadow does not prepare on its own.
		shadowOf(video).getOnPreparedListener().onPrepared(stream);
		assertEquals("01:35", ((TextView) player.findViewById(R.id.total_time_tv)).getText().toString());
		assertFalse(shown(player, R.id.video_loading_rl));

		player.findViewById(R.id.video_play_iv).performClick();
		// While the video plays, the play button pauses it.
		assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
	}

	@Test
	public void copyrightedVideoOpensOnTheWebAndFanwaiPlays() {
		ListView list = chosen();
		((View) feedRow(list, "星之旅人 PV").findViewById(R.id.video_cover_iv).getParent()).performClick();
		WebActivity web = next(main, WebActivity.class);
		assertEquals(server.url("/v1/page/video"), shadowOf(webView(web)).getLastLoadedUrl());
		// This video opens its web page in landscape with both bars hidden, instead of in the
		// player.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, web.getRequestedOrientation());
		assertFalse(shown(web, R.id.web_top_bar_layout));
		assertFalse(shown(web, R.id.web_menu_layout));

		// The side-story entry inside the collection's row opens the player on video1.
		item(feedRow(list, "星之旅人 番外合集"), "星之旅人 番外 米娅的一天").performClick();
		assertEquals(server.url("/media/video1.mp4"), videoUri(next(main, VideoPlayerActivity.class)));
	}

	@Test
	public void episodePlaysItsFirstPlaySource() {
		View row = feedRow(chosen(), "星之旅人 第一季 全集");
		// The item labelled 24 in the season row; tapping it must play the episode's first play
		// source.
		item(row, "24").performClick();
		VideoPlayerActivity player = next(main, VideoPlayerActivity.class);
		assertEquals(server.url("/media/video1.mp4"), videoUri(player));
	}

	@Test
	public void clientVideoPicksUpItsAddressFromItsPage() {
		VideoBean video = new VideoBean();
		video.id = "v7101";
		// With the client update method the player has no video URL yet: it loads `pageUrl` in a
		// hidden WebView and waits for the page's script to report the address.
		video.updateMethod = VideoBean.UPDATE_METHOD_CLIENT;
		video.pageUrl = server.url("/v1/page/video");
		video.pageScript = server.url("/media/pick.js");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		VideoPlayerActivity.launch(from, video);
		VideoPlayerActivity player = next(from, VideoPlayerActivity.class);

		WebView request = player.findViewById(R.id.request_video_url_wv);
		assertEquals(video.pageUrl, shadowOf(request).getLastLoadedUrl());
		// the page has loaded: its script is added to it
		shadowOf(request).getWebViewClient().onPageFinished(request, video.pageUrl);
		assertTrue(shadowOf(request).getLastLoadedUrl().contains(video.pageScript));
		// the page's script answers through clientObj
		JSInvokeNativeMethod clientObj = (JSInvokeNativeMethod) shadowOf(request).getJavascriptInterface("clientObj");
		assertEquals(video.pageUrl, clientObj.getPageURL());
		// Reporting the address through `successed` must make the player load that address in its
		// VideoView.
		clientObj.successed(server.url("/media/video1.mp4"));
		settle();
		assertEquals(server.url("/media/video1.mp4"), videoUri(player));
	}

	@Test
	public void pickUpPageGetsRepliesAsDataAndStaysOnItsSite() throws Exception {
		VideoBean video = new VideoBean();
		video.updateMethod = VideoBean.UPDATE_METHOD_CLIENT;
		video.pageUrl = server.url("/v1/page/video");
		video.pageScript = server.url("/media/pick.js");
		MainActivity from = startMain();
		VideoPlayerActivity.launch(from, video);
		WebView request = next(from, VideoPlayerActivity.class).findViewById(R.id.request_video_url_wv);

		// the page's script asks for the hot words; parse() gets the reply as a string for JSON.parse
		JSInvokeNativeMethod clientObj = (JSInvokeNativeMethod) shadowOf(request).getJavascriptInterface("clientObj");
		// `request` returns true at once, and the reply comes back later as a JavaScript call.
		assertTrue(clientObj.request("get", server.url("/v1/search/hot"), "", "", ""));
		settle();
		String js = shadowOf(request).getLastLoadedUrl();
		String call = "javascript:parse(JSON.parse(";
		assertTrue(js, js.startsWith(call) && js.endsWith("))"));
		// The prefix and the trailing "))" are cut off, which leaves a quoted JSON string;
		// `nextValue` unquotes it into the raw reply body, which is then parsed as an object.
		String body = (String) new JSONTokener(js.substring(call.length(), js.length() - 2)).nextValue();
		assertTrue(body, new JSONObject(body).getJSONObject("res").toString().contains("星之旅人"));

		// a link on the page is followed on its own site only
		WebViewClient client = shadowOf(request).getWebViewClient();
		// A link on the page's own server returns false and loads in place; a link to another host
		// returns true, so it is not followed.
		assertFalse(client.shouldOverrideUrlLoading(request, server.url("/v1/copyright")));
		assertTrue(client.shouldOverrideUrlLoading(request, "http://example.com/video"));
	}

	@Test
	public void swipeSeeksFromThePlayedTimeAndClosingReleasesTheVideo() {
		VideoBean video = new VideoBean();
		video.videoURL = server.url("/media/video1.mp4");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		VideoPlayerActivity.launch(from, video);
		ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class,
				shadowOf(from).getNextStartedActivity()).setup();
		VideoView view = controller.get().findViewById(R.id.video_vv);
		// The test sets the played position to 30000 ms before the swipe.
		view.seekTo(30000);

		// a short swipe to the right, lifted as soon as it counts
		View surface = controller.get().findViewById(R.id.video_parent_rl);
		long t = SystemClock.uptimeMillis();
		// A 90 px move to the right within 50 ms, then a lift at the same point; after the lift
		// the position must still read 30000.
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 190, 300, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 190, 300, 0));
		assertEquals(30000, view.getCurrentPosition());

		// the screen is paused, then closed
		controller.pause().stop().destroy();
		assertEquals(ShadowVideoView.STOP, shadowOf(view).getCurrentVideoState());
	}

	/** The first ring row of feed f3002 (r6001) in the chosen tab of the main screen. */
	private View ringRow(ActivityController<MainActivity> controller) {
		// Finds the feed row by its text, then the first ring's item inside that row; it also sets
		// `main` through `chosen`.
		View row = feedRow(chosen(controller.get()), "两首好听的铃声");
		return item(row, "星之旅人 主题曲");
	}

	@Test
	public void ringPlaysPausesAndStopsWhenTheScreenIsLeft() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		View ring = ringRow(controller);
		String url = server.url("/media/ring1.mp3");
		// A 30000 ms length is registered for the ring's URL, and it becomes the progress bar's
		// maximum once the ring plays.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(30000, 0));
		// The shared player from `MPlayerManager` is the one the row uses, as the data-source
		// check below confirms.
		MediaPlayer player = MPlayerManager.getPlayer();

		ring.findViewById(R.id.play).performClick();
		settle();
		assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		// Two seconds pass on the main looper so the progress updates have run.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		ProgressBar progress = ring.findViewById(R.id.playprogress);
		assertEquals(30000, progress.getMax());
		assertTrue(progress.getProgress() > 0);

		ring.findViewById(R.id.play).performClick();
		assertFalse(player.isPlaying());
		ring.findViewById(R.id.play).performClick();
		assertTrue(player.isPlaying());

		// Pausing the main screen must stop the ring, reset the progress to 0 and show the play
		// image again.
		controller.pause();
		settle();
		assertFalse(player.isPlaying());
		assertEquals(0, progress.getProgress());
		assertEquals(R.drawable.rt_play, playImage(ring));
	}

	/** The image the ring's play button shows. */
	private static int playImage(View ring) {
		ImageButton play = ring.findViewById(R.id.play);
		// The drawable's resource id tells `rt_play` from `rt_stop`.
		return shadowOf(play.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void failedRingShowsPlayRingFail() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		View ring = ringRow(controller);
		// the player cannot open this stream (no media is known for it)
		ring.findViewById(R.id.play).performClick();
		settle();
		assertEquals(main.getString(R.string.play_ring_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(MPlayerManager.isPlaying());
		assertEquals(R.drawable.rt_play, playImage(ring));
	}

	/** Taps play on the ring row of a started main screen, its stream 30 s long, and gives the row. */
	private View tapRing(ActivityController<MainActivity> controller) {
		// Registers the 30 s media and taps play without settling, so each caller decides whether
		// loading finishes before its next step.
		View ring = ringRow(controller);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url("/media/ring1.mp3")), new ShadowMediaPlayer.MediaInfo(30000, 0));
		ring.findViewById(R.id.play).performClick();
		return ring;
	}

	@Test
	public void ringPlaysAgainWhenTheScreenIsBack() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		View ring = tapRing(controller);
		settle();
		// After the pause and resume, a tap has to start the ring again, shown by `rt_stop` and
		// progress above 0.
		controller.pause().resume();
		ring.findViewById(R.id.play).performClick();
		settle();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(R.drawable.rt_stop, playImage(ring));
		assertTrue(((ProgressBar) ring.findViewById(R.id.playprogress)).getProgress() > 0);
	}

	@Test
	public void ringLeftWhileLoadingStaysSilent() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		tapRing(controller);
		// The pause comes before `settle`, while the ring is still loading, and no sound may start
		// afterwards.
		controller.pause();
		settle();
		assertFalse(MPlayerManager.isPlaying());
	}

	@Test
	public void ringPlayedToItsEndShowsPlayWhenItsFeedIsShownAgain() {
		// Logged in as u1003 for the favourite tap below.
		loginAs("u1003");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		tapRing(controller);
		settle();
		// 31 s is past the ring's 30 s length, so it has played to its end.
		ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
		// favouring the feed (the list's top row, where tapRing left it) shows its row again
		View row = chosen(main).getChildAt(0);
		row.findViewById(R.id.feeds_op_fav_sll).performClick();
		settle();
		assertEquals(R.drawable.rt_play, playImage(item(row, "星之旅人 主题曲")));
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private Notification notification(int id) {
		return shadowOf(notifications()).getNotification(id);
	}

	/** The id of the one notification shown, the download's. */
	private static int shownNotificationId() {
		// Requires exactly one active notification and returns its id.
		StatusBarNotification[] shown = notifications().getActiveNotifications();
		assertEquals(1, shown.length);
		return shown[0].getId();
	}

	private static String text(Notification notification) {
		// The notification's shown text, read from the extras.
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void pageDownloadLinkInstallsFromItsNotification() {
		downloadLink(eventPage(), server.url("/media/ring2.mp3"));
		settle();
		int id = shownNotificationId();
		assertEquals("下载完成，点击安装", text(notification(id)));
		// The file is named after the URL's last segment plus ".apk", so "ring2.mp3" becomes
		// "ring2.mp3.apk"; the file must hold the 834 bytes the server sends.
		File apk = new File(Const.Dir.LOCAL_APK, "ring2.mp3.apk");
		assertEquals(834, apk.length());

		// The content intent must start `DonwloadActivity`, which asks to install the file with
		// the package MIME type, removes the notification and finishes.
		Intent tap = shadowOf(notification(id).contentIntent).getSavedIntent();
		DonwloadActivity download = Robolectric.buildActivity(DonwloadActivity.class, tap).setup().get();
		Intent install = shadowOf(download).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertNull(notification(id));
		assertTrue(download.isFinishing());
	}

	@Test
	public void bridgeDownloadCancelsFromItsNotification() throws Exception {
		WebClient android = (WebClient) shadowOf(webView(eventPage())).getJavascriptInterface("Android");
		// a host that sends half of the file, then waits
		try (ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			String url = "http://127.0.0.1:" + host.getLocalPort() + "/cartoon.apk";
			// The notification exists before the host answers, so its id is read before `accept`.
			assertTrue(android.downloadApk(url, "卡通", "1"));
			int id = shownNotificationId();
			try (Socket connection = host.accept()) {
				OutputStream out = connection.getOutputStream();
				// The header announces 2000 bytes and 1000 are sent, so the notification must read
				// 50%.
				out.write("HTTP/1.1 200 OK\r\nContent-Length: 2000\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				out.write(new byte[1000]);
				out.flush();
				settle();
				assertEquals("下载进度(50%)", text(notification(id)));

				// The delete intent is what swiping the notification away sends; after it, the
				// rest of the file arrives, yet the temporary file must be gone and no
				// notification may come back.
				Intent swipe = shadowOf(notification(id).deleteIntent).getSavedIntent();
				Robolectric.buildActivity(DonwloadActivity.class, swipe).setup();
				assertNull(notification(id));
				out.write(new byte[1000]);
				out.flush();
				settle();
			}
			assertFalse(new File(Const.Dir.LOCAL_APK, "cartoon.apk.apk.tmp").exists());
			assertNull(notification(id));
		}
	}

	/** The page's download link, tapped for url. */
	private static void downloadLink(WebActivity page, String url) {
		// Calls the page's download listener directly with the package MIME type and a length of
		// 0.
		shadowOf(webView(page)).getDownloadListener().onDownloadStart(url, "", "", "application/vnd.android.package-archive", 0);
	}

	/** Sends a notification's intent as the system does and starts the download screen it asks for. */
	private static void send(PendingIntent intent) throws Exception {
		// Sending the PendingIntent records the started activity on the application, which is then
		// built and set up as the system would start it.
		intent.send();
		Robolectric.buildActivity(DonwloadActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
	}

	@Test
	public void eachDownloadNotificationInstallsItsOwnFile() throws Exception {
		WebActivity page = eventPage();
		downloadLink(page, server.url("/media/ring2.mp3"));
		settle();
		int first = shownNotificationId();
		downloadLink(page, server.url("/media/ring3.mp3"));
		settle();

		// Two downloads are active at once; tapping the first one's notification must install
		// ring2, not ring3, so each notification carries its own file.
		send(notification(first).contentIntent);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(new File(Const.Dir.LOCAL_APK, "ring2.mp3.apk").getPath(), install.getData().getPath());
	}

	@Test
	public void dismissingAnEarlierDownloadCancelsIt() throws Exception {
		WebActivity page = eventPage();
		// a host that answers only after the second download has started
		try (ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The first download waits on this socket, so it is still running when the second one
			// starts.
			downloadLink(page, "http://127.0.0.1:" + host.getLocalPort() + "/first.apk");
			int first = shownNotificationId();
			try (Socket connection = host.accept()) {
				downloadLink(page, server.url("/media/ring2.mp3"));
				settle();
				// The first notification is dismissed before its host sends the 4-byte body; that
				// body must not be saved and the notification must not return.
				send(notification(first).deleteIntent);
				connection.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 4\r\n\r\n1234".getBytes(StandardCharsets.US_ASCII));
				settle();
			}
			assertNull(notification(first));
			assertFalse(new File(Const.Dir.LOCAL_APK, "first.apk.apk").exists());
		}
	}

	@Test
	public void failedDownloadCanBeStartedAgain() {
		WebActivity page = eventPage();
		String url = server.url("/media/missing.apk");
		downloadLink(page, url);
		settle();
		// The missing file makes the download fail, which the notification shows as 下载失败.
		assertEquals("下载失败", text(notification(shownNotificationId())));

		downloadLink(page, url);
		settle();
		// The same URL must start again after a failure, which gives a second active notification
		// next to the failed one.
		assertEquals(2, notifications().getActiveNotifications().length);
	}

	@Test
	public void episodeScreenShowsItsPlaySourcesAndComments() throws Exception {
		// another user has commented on episode 3
		HttpURLConnection post = (HttpURLConnection) new URL(server.url("/v1/resource/k9001-3/comment")).openConnection();
		post.setRequestMethod("POST");
		post.setRequestProperty("X-Transmission-Session-Id", server.sessionFor("u1002"));
		post.setDoOutput(true);
		post.getOutputStream().write("content=%E7%AC%AC%E4%B8%89%E8%AF%9D%E5%A5%BD%E7%9C%8B".getBytes(StandardCharsets.US_ASCII));
		assertEquals(200, post.getResponseCode());

		FanjuBean episode = new FanjuBean();
		episode.containerId = "k9001";
		episode.snum = "3";
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		FanDetailActivity.launch(from, episode);
		FanDetailActivity screen = next(from, FanDetailActivity.class);
		View content = screen.getWindow().getDecorView();
		// The title joins the container's title with episode number 3 taken from `snum`.
		assertEquals("星之旅人 第一季 第3话", ((TextView) screen.findViewById(R.id.top_bar_back_tv)).getText().toString());
		assertTrue(texts(content).toString(), texts(content).contains("第三话好看"));

		((View) item(content, "本站").getParent()).performClick();
		assertEquals(server.url("/media/video1.mp4"), videoUri(next(screen, VideoPlayerActivity.class)));
	}
}
