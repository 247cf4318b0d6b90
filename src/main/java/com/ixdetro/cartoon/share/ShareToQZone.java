/*
 * Sends a share to QZone through the Tencent SDK, first filling gaps in the model with defaults.
 * An empty title becomes the app name, an empty description becomes the share_default_notice
 * string, and an empty link becomes a fixed URL. Unlike ShareToQQ, no share object is cached: the
 * Tencent instance is looked up, or created, on every call. The outcome toasts come from
 * ShareToQQ.newShareListener.
 */
package com.ixdetro.cartoon.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.util.TencentUtils;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class ShareToQZone {

    private static final String tag = ShareToQZone.class.getSimpleName();

    public static void share(Context ctx, int type, ShareContentModel model) {

        LogUtil.i(tag, "share type = " + type);

        String title = model.getTitle();
        String desc = model.getDesc();
        String target = model.getShowTargetUrl();

        if (TextUtils.isEmpty(title)) {
            title = ctx.getResources().getString(R.string.app_name);
        }

        if (TextUtils.isEmpty(desc)) {
            desc = ctx.getResources().getString(R.string.share_default_notice);
        }

        if (TextUtils.isEmpty(target)) {
            target = "http://share.example";
        }

        Bundle params = new Bundle();
        // Share passes 1 here for images and text, and 0 for web pages.
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, type);
        params.putString(QzoneShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, target);
        params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, desc);


        // The list holds zero or one path; an empty path still sends an empty list under the image
        // key.
        ArrayList<String> imageUrls = new ArrayList<String>();
        if (!TextUtils.isEmpty(model.getFilePath())) {
            imageUrls.add(model.getFilePath());
        }
        params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
        // ctx must be an Activity, or the cast throws ClassCastException before anything is sent.
        shareToQZone((Activity) ctx, params);
    }

    private static IUiListener mQQShareListener = null;

    private static void shareToQZone(final Activity activity, Bundle params) {
        Tencent tencent;
        if (TencentUtils.getInstance().getTencent(activity) == null) {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
        } else {
            tencent = TencentUtils.getInstance().getTencent(activity);
        }
        mQQShareListener = ShareToQQ.newShareListener(activity);

        tencent.shareToQzone(activity, params, mQQShareListener);
    }
}
