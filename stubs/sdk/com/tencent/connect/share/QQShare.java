/*
 * Stand-in for the Tencent QQ SDK's com.tencent.connect.share.QQShare: not the vendor's code;
 * written from the app's calls (ShareToQQ). No QQ app is reached: shareToQQ keeps the Bundle it was
 * sent in sentBundles and answers the listener's onComplete on the main looper.
 */
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QQShare {
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_IMAGE_LOCAL_URL = "imageLocalUrl";
    public static final String SHARE_TO_QQ_APP_NAME = "appName";
    public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";

    /** Every Bundle passed to shareToQQ, oldest first. */
    public static final List<Bundle> sentBundles = Collections.synchronizedList(new ArrayList<Bundle>());

    public QQShare(Context context, QQToken token) {
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        sentBundles.add(params);
        Tencent.answer(listener, Tencent.shareReply());
    }
}
