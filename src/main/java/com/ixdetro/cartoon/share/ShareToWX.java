/*
 * Sends content to WeChat through its open SDK. share checks that WeChat is installed and supports
 * the API, and for scene 1 also that its API level reaches TIMELINE_SUPPORTED_VERSION; if a check
 * fails it shows a toast and stops. Otherwise it starts a ShareTask, which builds a thumbnail,
 * fills a WXMediaMessage according to the WXOP value and calls sendReq with the scene number taken
 * from the type argument. When no thumbnail can be built, the task ends with a failure toast.
 */
package com.ixdetro.cartoon.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.util.ImgUtil;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.task.AsyncTaskNew;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ShareToWX {

	/** 微信最大缩略图限制32K */
	private static final int MaxSizeOfBtm = 32767;
	private static final String shareToSession = "weixin_session";
	private static final String shareToTimeline = "weixin_timeline";
	/**
	 * Log tag for the message logged just before each send.
	 */
	private static final String tag = "ShareToWX";

	/**
	 * Lowest value of getWXAppSupportAPI at which share lets scene 1 through; a lower value gets a
	 * toast instead.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	/** 创建图文分享 */
	public static void share(Context ctx, int type, ShareContentModel model,WXOP wxop) {
		// A new IWXAPI is created on every call. type is passed on unchanged as the request scene,
		// and only type 1 gets the extra version check below.
		IWXAPI api = WXAPIFactory.createWXAPI(ctx, "YOUR_WX_APP_ID");
		if (!api.isWXAppInstalled()) {
			Toast.makeText(ctx, "本地无微信，无法分享！", Toast.LENGTH_LONG).show();
		} else if (!api.isWXAppSupportAPI()) {
			Toast.makeText(ctx, "API不支持，无法分享！", Toast.LENGTH_LONG).show();
		} else if (type != 1) {
			sendToWX(ctx, api, type, model,wxop);
		} else {
			if (api.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {// 检查当前微信版本是否支持朋友圈
				Toast.makeText(ctx, "当前微信不支持朋友圈", Toast.LENGTH_LONG).show();
			} else {
				sendToWX(ctx, api, type, model,wxop);
			}
		}
	}

	/**
	 * Starts the share on a ShareTask; any exception thrown while building or starting it is only
	 * printed, so share returns without a toast.
	 */
	private static void sendToWX(Context ctx, IWXAPI api, int type,
			ShareContentModel model,WXOP wxop) {
		try {
			new ShareTask(ctx, api, type, model,wxop).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Chooses which WeChat media object ShareTask builds; it is independent of the scene, so any
	 * kind can go to any scene.
	 */
	public static enum WXOP {
		IMG,TEXT,WEB_PAGE,Music,Video
	}

	/**
	 * Builds the thumbnail and sends in doInBackground, then shows a toast from onPostExecute only
	 * when that returned false.
	 */
	static class ShareTask extends AsyncTaskNew<Void, Void, Boolean> {
		private Context ctx;
		private int type;
		private ShareContentModel model;
		private IWXAPI api;
		private ShareToWX.WXOP wxop;

		public ShareTask(Context ctx, IWXAPI api, int type, ShareContentModel model,WXOP wxop) {
			this.ctx = ctx;
			this.type = type;
			this.model = model;
			this.api = api;
			this.wxop = wxop;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Bitmap bmp;
			// An empty file path, as ShareUtil.shareText sets, makes the launcher icon the
			// thumbnail source.
			if (TextUtils.isEmpty(model.getFilePath())) {
				bmp = ShareUtil.createThumbImage(ctx,
						R.drawable.ic_launcher);
			} else {
				bmp = ShareUtil.createThumbImage(model.getFilePath());
			}
			// The thumbnail is built for every WXOP, so a TEXT share, which attaches none, still
			// ends with false and the failure toast when it is null.
			if (bmp == null) {
				return false;
			} else {
				WXMediaMessage msg = null;
				
				switch (wxop) {
					case IMG:
						WXImageObject imageObj = new WXImageObject();
						// The full image goes by its local path, while the thumbnail bytes below
						// come from the shrunk bitmap.
						imageObj.setImagePath(model.getFilePath());
						msg = new WXMediaMessage();
						msg.mediaObject = imageObj;
						if (!TextUtils.isEmpty(model.getDesc())) {
							msg.description = model.getDesc();
						}
						if (!TextUtils.isEmpty(model.getTitle())) {
							msg.title = model.getTitle();
						}
						msg.thumbData = ImgUtil.getBytesFromBitmap(bmp, true);
						break;
					case WEB_PAGE:
						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = model.getShowTargetUrl();
						msg = new WXMediaMessage(webpage);
						// For scene 1 the description is joined to the title; for example, title
						// "A" and desc "B" give "A B".
						if (type == 1) {
							msg.title = model.getTitle() + " "
									+ model.getDesc();
						}
						msg.description = model.getDesc();
						msg.thumbData = ImgUtil.getBytesFromBitmap(bmp, true); // 设置缩略图
						break;
					case TEXT:
						// ① 初始化一个WXTextObject对象
						WXTextObject textObj = new WXTextObject();
						textObj.text = model.getDesc();
						msg = new WXMediaMessage(textObj);
						msg.title = model.getTitle();
						// 设置文本描述
						msg.description = model.getDesc();
						msg.description = model.getDesc();
						break;
					case Music:
						WXMusicObject music = new WXMusicObject();
						music.musicUrl = model.getShowTargetUrl();

						msg = new WXMediaMessage(music);
						msg.title = model.getTitle();
						msg.description = model.getDesc();
						msg.thumbData = ImgUtil.getBytesFromBitmap(bmp, true);
						break;
					case Video:
						WXVideoObject video = new WXVideoObject();
						video.videoUrl = model.getShowTargetUrl();

						msg = new WXMediaMessage(video);
						msg.title = model.getTitle();
						msg.description = model.getDesc();
						msg.thumbData = ImgUtil.getBytesFromBitmap(bmp, true);
						break;
				}
				LogUtil.i(tag, "share title = " + msg.title + " desc = "
						+ msg.description);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The transaction id is "img" plus the current milliseconds for every WXOP.
				req.transaction = buildTransaction("img");
				req.message = msg;
				// The type passed to share becomes the WeChat scene.
				req.scene = type;

				// Returns true once the request is handed over; the task does not wait for
				// WeChat's result.
				api.sendReq(req);
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				Toast.makeText(ctx, "分享失败", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Appends the current time in milliseconds to the prefix; for example, "img" at 12345 ms gives
	 * "img12345". A null prefix leaves just the digits.
	 */
	private static String buildTransaction(String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

}
