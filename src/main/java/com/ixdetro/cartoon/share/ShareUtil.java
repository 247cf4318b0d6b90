/*
 * Prepares share content and routes it to Share. The public share methods fill a ShareContentModel
 * with title, description, target URL and an optional local image path, using the
 * share_default_desc string when the description is empty. Image shares first download the image
 * through DownloadShareImageTask and continue in its doShare callback. createThumbImage shrinks a
 * bitmap until its encoded bytes fit MaxSizeOfBtm, and ShareToWX uses the result as the message
 * thumbnail.
 */
package com.ixdetro.cartoon.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.task.DownloadShareImageTask;
import com.ixdetro.cartoon.util.ImgUtil;
import com.ixdetro.cartoon.util.LogUtil;

import java.io.File;

public class ShareUtil {

	/**
	 * Byte ceiling for the encoded thumbnail, checked in the shrinking loop.
	 */
	private static final int MaxSizeOfBtm = 32767;

	public static Bitmap createThumbImage(String imgPath) {
		// Loads the file through ImgUtil; a null result makes the private overload return null.
		return createThumbImage(ImgUtil.loadBitmapFromFile(imgPath));
	}

	public static Bitmap createThumbImage(Context ctx, int imgID) {
		// Decodes a drawable resource, such as the launcher icon ShareToWX falls back to.
		return createThumbImage(BitmapFactory.decodeResource(ctx.getResources(), imgID));
	}

	/** 微信最大缩略图限制32K */
	private static Bitmap createThumbImage(Bitmap source) {
		// Stays null when source is null, so callers get null back.
		Bitmap bmp = null;
		if (source != null) {
			// Half of each side, so the aspect ratio is kept, e.g. 800x600 becomes 400x300.
			double thumbHeight = source.getHeight() / 2.0;
			double thumbWidth = source.getWidth() / 2.0;
			bmp = Bitmap
					.createScaledBitmap(source, (int) thumbWidth, (int) thumbHeight, true);
			byte[] bts = ImgUtil.getBytesFromBitmap(bmp, false);
			// Each pass cuts both sides to 80% and rescales from the original source; for example,
			// 400x300 over the limit becomes 320x240, then 256x192.
			while (bts.length > MaxSizeOfBtm) {
				thumbHeight *= 0.8;
				thumbWidth *= 0.8;
				bmp = Bitmap.createScaledBitmap(source, (int) thumbWidth, (int) thumbHeight, true);
				bts = ImgUtil.getBytesFromBitmap(bmp, false);
			}
			// The source bitmap is recycled once the thumbnail exists, so it must not be used
			// afterwards.
			source.recycle();
		}
		return bmp;
	}

	public static void shareText(Context context, final ShareType shareType,
			final String title, final String shareURL, final String desc) {
		ShareContentModel contentModel = new ShareContentModel();
		contentModel.setTitle(title);
		if (!TextUtils.isEmpty(desc)) {
			contentModel.setDesc(desc);
		} else {
			contentModel.setDesc(getDefaultDesc(context));
		}
		contentModel.setShowTargetUrl(shareURL);
		// An empty image path marks the content as having no image file.
		contentModel.setImgFile("");
		Share.shareText(context, shareType, contentModel);
	}

	/** 分享图片+URL */
	public static void shareImage(final Context context, String imageURL,
		final String shareURL, final String title, final String msg,
		final ShareType shareType, final String desc) {
		// The share itself happens in doShare after the download; shareImageFile may be null, and
		// then no image path is set.
		DownloadShareImageTask downloadShareImageTask = new DownloadShareImageTask(
			context, imageURL) {
			@Override
			public void doShare(File shareImageFile) {
				ShareContentModel contentModel = new ShareContentModel();
				contentModel.setTitle(title);
				contentModel.setDesc(msg);
				contentModel.setShowTargetUrl(shareURL);
				// An empty msg falls back to desc, then to the default description string.
				if (TextUtils.isEmpty(msg) && !TextUtils.isEmpty(desc)) {
					contentModel.setDesc(desc);
				} else if (TextUtils.isEmpty(msg)) {
					contentModel.setDesc(getDefaultDesc(context));
				}
				if (shareImageFile != null) {
					contentModel.setImgFile(shareImageFile.getAbsolutePath());
				}
				Share.shareImage(context, shareType, contentModel);
			}
		};
		downloadShareImageTask.execute();
	}

	/** 分享图片+URL */
	public static void shareURL(final Context context, final ShareType shareType,
		String imageURL, final String shareURL, final String title, final String msg) {
		// Without an image URL no download is started, and the web page is shared with no image
		// file.
		if (TextUtils.isEmpty(imageURL)) {
			shareWeb(context, shareType, shareURL, null, title, msg);
		} else {
			DownloadShareImageTask downloadShareImageTask = new DownloadShareImageTask(
				context, imageURL) {
				@Override
				public void doShare(File shareImageFile) {
					shareWeb(context, shareType, shareURL, shareImageFile, title, msg);
				}
			};
			downloadShareImageTask.execute();
		}
	}

	/** 分享Web */
	private static void shareWeb(Context context, final ShareType shareType,
		final String shareURL, File shareImageFile, final String title,
		final String msg) {
		ShareContentModel contentModel = new ShareContentModel();
		contentModel.setTitle(title);
		contentModel.setDesc(msg);
		// Only the content model gets the default description; the Weibo model below leaves
		// description unset when msg is empty.
		if (TextUtils.isEmpty(msg)) {
			contentModel.setDesc(getDefaultDesc(context));
		}
		contentModel.setShowTargetUrl(shareURL);
		if (shareImageFile != null) {
			contentModel.setImgFile(shareImageFile.getAbsolutePath());
		}
		LogUtil.i("WebClient", "share url = " + shareURL);
		if (shareType == ShareType.Sina_weibo) {
			SinaWeiboMediaModel model = new SinaWeiboMediaModel();
			model.type = ShareToSinaWeibo.SinaWeiboMediaType.WebPage;
			model.title = title;
			if (!TextUtils.isEmpty(msg)) {
				model.description = msg;
			}
			model.actionUrl = shareURL;
			// defaultText copies description, so it is null when msg is empty.
			model.defaultText = model.description;
			if (shareImageFile != null) {
				model.thumbImagePath = shareImageFile.getAbsolutePath();
			}
			contentModel.setSinaWeiboMediaModel(model);
		}
		Share.shareWebPage(context, shareType, contentModel);
	}

	private static String getDefaultDesc(Context context) {
		// A null context yields an empty description instead of reading resources.
		if (context != null) {
			return context.getResources().getString(R.string.share_default_desc);
		} else {
			return "";
		}
	}
}
