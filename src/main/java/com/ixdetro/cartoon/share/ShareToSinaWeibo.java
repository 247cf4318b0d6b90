/*
 * Builds and sends a Weibo share from a ShareContentModel: a text object from the description, an
 * image object from the file path, and at most one media object whose class follows the
 * SinaWeiboMediaModel's type. Nothing is sent unless isInstalledSinaWeiBo passes, and each failing
 * check shows a toast instead. sendWeiBoMessage then picks by the client's reported API level. A
 * newer client gets one multi-message carrying every non-null piece, while an older one gets a
 * single message with only the first non-null piece. The share API is fetched from WeiBoUtil on
 * each use.
 */
package com.ixdetro.cartoon.share;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.util.ToastUtil;
import com.ixdetro.module.login.weibo.WeiBoUtil;
import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.VoiceObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;

public class ShareToSinaWeibo {

    /**
     * Log tag, written only on the web page branch.
     */
    public static String tag = ShareToSinaWeibo.class.getName();

    private final static int MaxSizeOfBtm = 32767;

    /**
     * Selects which media object class shareTextAndMedia builds and which argument slot of
     * sendWeiBoMessage it fills.
     */
    public enum SinaWeiboMediaType {
        WebPage, Music, Video, Voice
    }

    /**
     * Checks run in order and stop at the first that decides: a check still in progress, then a
     * missing share API, then whether the app is installed. So while checking is in progress, the
     * result is false even with the app installed, and each false result shows its own toast.
     */
    public static boolean isInstalledSinaWeiBo(Context context) {
        boolean result = false;

        if (WeiBoUtil.getInstance().isWeiboChecking()) {
            ToastUtil.showToast(context, R.string.login_sina_valid_checking);
        } else if (WeiBoUtil.getInstance().getWeiboShareAPI() == null) {
            ToastUtil.showToast(context, R.string.share_sina_not_support);
        } else if (WeiBoUtil.getInstance().getWeiboShareAPI().isWeiboAppInstalled()) {
            result = true;
        } else {
            ToastUtil.showToast(context, R.string.sinaweibo_no_installed);
        }
        return result;
    }

    public static void shareTextAndMedia(Context ctx, ShareContentModel model) {
        // The cast runs before the install check, so a non-Activity context throws
        // ClassCastException even when Weibo is absent.
        Activity activity = (Activity) ctx;

        TextObject textObject = null;
        ImageObject imageObject = null;
        if (isInstalledSinaWeiBo(ctx)) {
            // An empty or null description leaves textObject null, and it is then left out of the
            // message.
            if (!TextUtils.isEmpty(model.getDesc())) {
                textObject = new TextObject();
                textObject.text = model.getDesc();
            }

            if (!TextUtils.isEmpty(model.getFilePath())) {
                imageObject = new ImageObject();
                imageObject.imagePath = model.getFilePath();
            }

            SinaWeiboMediaModel mediaModel = model.getSinaWeiboMediaModel();

            // When the media model is non-null but its type matches none of the four branches, for
            // example null, no message is sent at all.
            if (mediaModel != null) {
                if (mediaModel.type == SinaWeiboMediaType.WebPage) {
                    LogUtil.i(tag, "SinaWeiboMediaType.WebPage");

                    WebpageObject mediaObject = new WebpageObject();
                    // Each media object gets a freshly generated GUID as its identify value.
                    mediaObject.identify = Utility.generateGUID();
                    mediaObject.title = mediaModel.title;
                    mediaObject.description = mediaModel.description;
                    setThumbImage(ctx, mediaObject, mediaModel.thumbImagePath);
                    mediaObject.actionUrl = mediaModel.actionUrl;
                    // The web page object takes the fifth argument, and music, video and voice
                    // take the sixth, seventh and eighth. The others stay null, so only one media
                    // piece is passed.
                    sendWeiBoMessage(activity, WeiBoUtil.getInstance().getWeiboShareAPI(), textObject, imageObject,
                            mediaObject, null, null, null);

                } else if (mediaModel.type == SinaWeiboMediaType.Music) {
                    // Music, video and voice also copy the data URLs, duration and default text,
                    // which the web page branch does not set.
                    MusicObject mediaObject = new MusicObject();
                    mediaObject.identify = Utility.generateGUID();
                    mediaObject.title = mediaModel.title;
                    mediaObject.description = mediaModel.description;
                    setThumbImage(ctx, mediaObject, mediaModel.thumbImagePath);
                    mediaObject.actionUrl = mediaModel.actionUrl;
                    mediaObject.dataUrl = mediaModel.dataUrl;
                    mediaObject.dataHdUrl = mediaModel.dataHdUrl;
                    mediaObject.duration = mediaModel.duration;
                    mediaObject.defaultText = mediaModel.defaultText;
                    sendWeiBoMessage(activity, WeiBoUtil.getInstance().getWeiboShareAPI(), textObject, imageObject,
                            null, mediaObject, null, null);

                } else if (mediaModel.type == SinaWeiboMediaType.Video) {

                    VideoObject mediaObject = new VideoObject();
                    mediaObject.identify = Utility.generateGUID();
                    mediaObject.title = mediaModel.title;
                    mediaObject.description = mediaModel.description;
                    setThumbImage(ctx, mediaObject, mediaModel.thumbImagePath);
                    mediaObject.actionUrl = mediaModel.actionUrl;
                    mediaObject.dataUrl = mediaModel.dataUrl;
                    mediaObject.dataHdUrl = mediaModel.dataHdUrl;
                    mediaObject.duration = mediaModel.duration;
                    mediaObject.defaultText = mediaModel.defaultText;
                    sendWeiBoMessage(activity, WeiBoUtil.getInstance().getWeiboShareAPI(), textObject, imageObject,
                            null, null, mediaObject, null);

                } else if (mediaModel.type == SinaWeiboMediaType.Voice) {
                    VoiceObject mediaObject = new VoiceObject();
                    mediaObject.identify = Utility.generateGUID();
                    mediaObject.title = mediaModel.title;
                    mediaObject.description = mediaModel.description;
                    setThumbImage(ctx, mediaObject, mediaModel.thumbImagePath);
                    mediaObject.actionUrl = mediaModel.actionUrl;
                    mediaObject.dataUrl = mediaModel.dataUrl;
                    mediaObject.dataHdUrl = mediaModel.dataHdUrl;
                    mediaObject.duration = mediaModel.duration;
                    mediaObject.defaultText = mediaModel.defaultText;
                    sendWeiBoMessage(activity, WeiBoUtil.getInstance().getWeiboShareAPI(), textObject, imageObject,
                            null, null, null, mediaObject);
                }
            } else {
                // With no media model, only the text and image objects are passed on, and either
                // may be null.
                sendWeiBoMessage(activity, WeiBoUtil.getInstance().getWeiboShareAPI(), textObject, imageObject, null,
                        null, null, null);
            }
        }
    }

    private static void sendWeiBoMessage(Activity activity, IWeiboShareAPI weiboShareAPI, TextObject textObject,
                                         ImageObject imageObject, WebpageObject webpageObject, MusicObject musicObject, VideoObject videoObject,
                                         VoiceObject voiceObject) {

        // A level of 10351 or more takes the multi-message path; 10350 and below fall to the
        // single-message chain.
        if (weiboShareAPI.getWeiboAppSupportAPI() >= 10351 /* 支持多消息分享 */) {
            LogUtil.i("ShareToSinaWeibo", "sendWeiBoMessage sendMultiMessage");
            sendMultiMessage(activity, weiboShareAPI, textObject, imageObject, webpageObject, musicObject, videoObject,
                    voiceObject);
        } else {
            LogUtil.i("ShareToSinaWeibo", "sendWeiBoMessage send single Message");
            // Older clients take one object per message, so pieces are tried in the fixed order
            // text, image, web page, music, video, voice, and only the first non-null one is sent.
            // With both text and image set, only the text goes. If all six are null, nothing is
            // sent.
            if (textObject != null) {
                sendSingleMessage(activity, weiboShareAPI, textObject, null, null, null, null, null);
            } else if (imageObject != null) {
                sendSingleMessage(activity, weiboShareAPI, null, imageObject, null, null, null, null);
            } else if (webpageObject != null) {
                sendSingleMessage(activity, weiboShareAPI, null, null, webpageObject, null, null, null);
            } else if (musicObject != null) {
                sendSingleMessage(activity, weiboShareAPI, null, null, null, musicObject, null, null);
            } else if (videoObject != null) {
                sendSingleMessage(activity, weiboShareAPI, null, null, null, null, videoObject, null);
            } else if (voiceObject != null) {
                sendSingleMessage(activity, weiboShareAPI, null, null, null, null, null, voiceObject);
            }
        }
    }

    private static void sendMultiMessage(Activity activity, IWeiboShareAPI weiboShareAPI, TextObject textObject,
                                         ImageObject imageObject, WebpageObject webpageObject, MusicObject musicObject, VideoObject videoObject,
                                         VoiceObject voiceObject) {

        // Text and image have slots of their own, but all four media kinds share mediaObject. If
        // several were non-null, the last one checked, voice, would win; callers pass at most one.
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        if (textObject != null) {
            weiboMessage.textObject = textObject;
        }

        if (imageObject != null) {
            weiboMessage.imageObject = imageObject;
        }

        if (webpageObject != null) {
            weiboMessage.mediaObject = webpageObject;
        }

        if (musicObject != null) {
            weiboMessage.mediaObject = musicObject;
        }

        if (videoObject != null) {
            weiboMessage.mediaObject = videoObject;
        }

        if (voiceObject != null) {
            weiboMessage.mediaObject = voiceObject;
        }

        // 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // 发送请求消息到微博，唤起微博分享界面
        weiboShareAPI.sendRequest(activity, request);
    }

    private static void sendSingleMessage(Activity activity, IWeiboShareAPI weiboShareAPI, TextObject textObject,
                                          ImageObject imageObject, WebpageObject webpageObject, MusicObject musicObject, VideoObject videoObject,
                                          VoiceObject voiceObject) {

        // WeiboMessage has only the mediaObject slot, so every piece writes to it and the last
        // non-null one wins; sendWeiBoMessage passes exactly one non-null piece.
        WeiboMessage weiboMessage = new WeiboMessage();
        if (textObject != null) {
            weiboMessage.mediaObject = textObject;
        }

        if (imageObject != null) {
            weiboMessage.mediaObject = imageObject;
        }

        if (webpageObject != null) {
            weiboMessage.mediaObject = webpageObject;
        }

        if (musicObject != null) {
            weiboMessage.mediaObject = musicObject;
        }

        if (videoObject != null) {
            weiboMessage.mediaObject = videoObject;
        }

        if (voiceObject != null) {
            weiboMessage.mediaObject = voiceObject;
        }

        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // The transaction is the current time in milliseconds, as in sendMultiMessage.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;
        // 发送请求消息到微博，唤起微博分享界面
        weiboShareAPI.sendRequest(activity, request);
    }

    /**
     * A null or empty path builds the thumbnail from the launcher icon resource; any other path
     * goes to the String overload of ShareUtil.createThumbImage.
     */
    private static void setThumbImage(Context ctx, BaseMediaObject mediaObject, String imgPath) {
        if (TextUtils.isEmpty(imgPath)) {
            mediaObject.setThumbImage(ShareUtil.createThumbImage(ctx, R.drawable.ic_launcher));
        } else {
            mediaObject.setThumbImage(ShareUtil.createThumbImage(imgPath));
        }
    }
}
