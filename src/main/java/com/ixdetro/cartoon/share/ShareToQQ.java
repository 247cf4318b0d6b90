/*
 * Sends a share to QQ through the Tencent SDK's QQShare, then reports the outcome with a toast.
 * The QQShare is built once, on the first call, from the Tencent instance held by TencentUtils or
 * from a newly created one, and is reused after that. Later calls therefore keep using the first
 * call's token. Each call fills a Bundle from the model, the app name and the caller's type int,
 * and the context must be an Activity, since it is cast to one for the SDK call.
 */
package com.ixdetro.cartoon.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.util.TencentUtils;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class ShareToQQ {

    private static QQShare mQQShare;

    public static void share(Context ctx, int type, ShareContentModel model) {
        if (mQQShare == null) {
            Tencent tencent;
            if(TencentUtils.getInstance().getTencent(ctx)==null){
                tencent = Tencent.createInstance("YOUR_QQ_APP_ID", ctx.getApplicationContext());
            }else{
                tencent = TencentUtils.getInstance().getTencent(ctx);
            }
            // The cached object receives the application context rather than the calling Activity.
            mQQShare = new QQShare(ctx.getApplicationContext(), tencent.getQQToken());
        }

        Bundle params = new Bundle();

        // getTitle, getShowTargetUrl and getDesc never return null, so these three keys are always
        // set, possibly to "". Only the image path can be null, and in that case its key is
        // skipped.
        if (model.getTitle() != null) {
            params.putString(QQShare.SHARE_TO_QQ_TITLE, model.getTitle());
        }

        if (model.getShowTargetUrl() != null) {
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, model.getShowTargetUrl());
        }

        if (model.getDesc() != null) {
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, model.getDesc());
        }

        // An empty path still passes this test, so a model with path "" puts "" under the image
        // key.
        if (model.getFilePath() != null) {
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, model.getFilePath());
        }
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, ctx.getString(R.string.app_name));
        // Share sends 5 here for images and 1 for web pages and text; the generic share method
        // passes its int unchanged.
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, type);

        shareToQQ((Activity) ctx, params);
    }

    private static IUiListener mQQShareListener = null;

    private static void shareToQQ(final Activity activity, Bundle params) {
        // The static field is overwritten on every share, so it holds the newest listener.
        mQQShareListener = newShareListener(activity);
        mQQShare.shareToQQ(activity, params, mQQShareListener);
    }

    /** A new listener for each share, so its answer is shown by this share's Activity. */
    static IUiListener newShareListener(final Activity activity) {
        return new IUiListener() {

            @Override
            public void onComplete(Object response) {
                Toast.makeText(activity, R.string.share_success_tip1, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(UiError e) {
                Toast.makeText(activity, R.string.share_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(activity, R.string.share_cancel, Toast.LENGTH_SHORT).show();

            }
        };
    }
}
