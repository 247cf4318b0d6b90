/*
 * Each test opens the main screen, switches its pager to page 1, scrolls the first feed row to the
 * top, taps that row's more button and then taps one share button in the pop-up that appears. It
 * then reads what the share SDK class received from a static list or bundle store and checks the
 * toast the app shows in reply. The `@Before` method empties every one of those static stores, so
 * each test reads its own request at index 0. `sentToWX` holds the checks shared by both WeChat
 * tests and also runs the reply through `WXEntryActivity`. The last test stops the server after
 * the pop-up is open, so the image download fails and nothing is sent.
 */
package com.ixdetro.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.ixdetro.cartoon.share.SinaWeiboRespActivity;
import com.ixdetro.cartoon.view.common.MainActivity;
import com.ixdetro.cartoon.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.StandInWeiboShareAPI;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.StandInWXAPI;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/**
 * Sharing feed f3001 (album 星之旅人, desc 星之旅人的三张图) from its pop-up in the chosen tab to each
 * stand-in, and the answer the app shows.
 */
public class SharingTest extends AppTestBase {

	/**
	 * Album name expected in every payload; the timeline title joins it to `DESC` with one space,
	 * e.g. "星之旅人 星之旅人的三张图".
	 */
	private static final String TITLE = "星之旅人";
	private static final String DESC = "星之旅人的三张图";

	/**
	 * Set by `openFeedPop`, then read by `sentToWX` and the toast checks; it stays null until a
	 * test opens the pop-up.
	 */
	private MainActivity main;

	@Before
	public void clearStandIns() {
		// the share image is downloaded to the SD card, which a phone has mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// These lists are static, so they outlive a single test; clearing them keeps `get(0)` and
		// the size check of 1 tied to this test's share.
		StandInWXAPI.sentRequests.clear();
		QQShare.sentBundles.clear();
		Tencent.qzoneBundles.clear();
		StandInWeiboShareAPI.sentRequests.clear();
	}

	/** Opens the chosen tab, then the pop-up of its first feed row, and taps one share button. */
	private void share(int buttonId) {
		// `settle` lets the share image download and the SDK call finish before any test reads
		// what was sent.
		openFeedPop().findViewById(buttonId).performClick();
		settle();
	}

	private View openFeedPop() {
		main = startMain();
		ViewPager pager = main.findViewById(R.id.main_viewpager);
		// Page 1 is the chosen tab; `false` switches without the smooth-scroll animation.
		pager.setCurrentItem(1, false);
		settle();
		ListView chosen = pager.getChildAt(1).findViewById(R.id.feeds_lv);
		// Position `getHeaderViewsCount()` is the first data row after the headers (with one
		// header, position 1), so `getChildAt(0)` below is that feed's row.
		chosen.setSelection(chosen.getHeaderViewsCount());
		settle();
		chosen.getChildAt(0).findViewById(R.id.feeds_op_more_iv).performClick();
		// The pop-up is not a child of the activity's views, so its content is taken from the
		// latest pop-up window the application shadow recorded.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private String shareUrl() {
		// The same server URL for feed f3001 is expected as the link in every payload below.
		return server.url("/v1/share/feed/f3001");
	}

	private SendMessageToWX.Req sentToWX() {
		// Exactly one request is required; a second one would mean the button sent twice.
		assertEquals(1, StandInWXAPI.sentRequests.size());
		SendMessageToWX.Req req = (SendMessageToWX.Req) StandInWXAPI.sentRequests.get(0);
		assertEquals(shareUrl(), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals(DESC, req.message.description);
		// A non-empty thumbnail shows that the downloaded image was attached.
		assertTrue(req.message.thumbData.length > 0);
		// Starting `WXEntryActivity` from `main` stands for WeChat's reply, and the success toast
		// it shows is checked next.
		next(main, WXEntryActivity.class);
		assertEquals(main.getString(R.string.errcode_success), ShadowToast.getTextOfLatestToast());
		return req;
	}

	@Test
	public void shareToWeChatSession() {
		share(R.id.feed_op_share_wx);
		// Scene 0 is what the session button must set; the timeline test expects 1.
		assertEquals(0, sentToWX().scene);
	}

	@Test
	public void shareToWeChatTimeline() {
		share(R.id.feed_op_share_timeline);
		SendMessageToWX.Req req = sentToWX();
		assertEquals(1, req.scene);
		assertEquals(TITLE + " " + DESC, req.message.title);
	}

	@Test
	public void shareToQQ() {
		share(R.id.feed_op_share_qq);
		Bundle sent = QQShare.sentBundles.get(0);
		assertEquals(shareUrl(), sent.getString(QQShare.SHARE_TO_QQ_TARGET_URL));
		assertEquals(TITLE, sent.getString(QQShare.SHARE_TO_QQ_TITLE));
		assertEquals(DESC, sent.getString(QQShare.SHARE_TO_QQ_SUMMARY));
		assertEquals(1, sent.getInt(QQShare.SHARE_TO_QQ_KEY_TYPE));
		// QQ receives a local file path, and a non-zero length shows the image was written to the
		// external storage that `clearStandIns` mounted.
		assertTrue(new File(sent.getString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL)).length() > 0);
		assertEquals(main.getString(R.string.share_success_tip1), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareToQZone() {
		share(R.id.feed_op_share_qzone);
		Bundle sent = Tencent.qzoneBundles.get(0);
		assertEquals(shareUrl(), sent.getString(QzoneShare.SHARE_TO_QQ_TARGET_URL));
		assertEquals(TITLE, sent.getString(QzoneShare.SHARE_TO_QQ_TITLE));
		assertEquals(DESC, sent.getString(QzoneShare.SHARE_TO_QQ_SUMMARY));
		assertEquals(0, sent.getInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE));
		// QZone receives a list holding exactly the temporary share file's path, rather than a
		// single local-path key.
		assertEquals(Arrays.asList(Const.SHARE.TEMP_SHARE_FILE), sent.getStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL));
		assertEquals(main.getString(R.string.share_success_tip1), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareToWeibo() {
		share(R.id.feed_op_share_weibo);
		SendMultiMessageToWeiboRequest req = (SendMultiMessageToWeiboRequest) StandInWeiboShareAPI.sentRequests.get(0);
		WebpageObject page = (WebpageObject) req.multiMessage.mediaObject;
		assertEquals(shareUrl(), page.actionUrl);
		assertEquals(TITLE, page.title);
		assertNotNull(page.thumbImage);
		assertEquals(DESC, req.multiMessage.textObject.text);

		// the answer comes back through the manifest's route to SinaWeiboRespActivity
		Intent answer = shadowOf(main).getNextStartedActivity();
		// Resolving the started intent through the package manager checks the manifest's routing,
		// not only the intent's class name.
		assertEquals(SinaWeiboRespActivity.class.getName(),
				main.getPackageManager().resolveActivity(answer, 0).activityInfo.name);
		// `setup` runs create, start and resume with the reply intent; the activity must show the
		// success toast and finish on its own.
		SinaWeiboRespActivity resp = Robolectric.buildActivity(SinaWeiboRespActivity.class, answer).setup().get();
		assertEquals(main.getString(R.string.share_success_tip1), ShadowToast.getTextOfLatestToast());
		assertTrue(resp.isFinishing());
	}

	@Test
	public void failedImageDownloadSharesNothing() {
		View pop = openFeedPop();
		// The server is stopped only after the pop-up is open, so the feed has already loaded and
		// only the image download fails.
		server.stop();
		pop.findViewById(R.id.feed_op_share_qq).performClick();
		settle();
		assertEquals(main.getString(R.string.down_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(QQShare.sentBundles.isEmpty());
	}
}
