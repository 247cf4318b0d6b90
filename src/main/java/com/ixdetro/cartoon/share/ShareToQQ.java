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

    /**
     * ctx must be an Activity, because it is cast before sharing; any other Context throws
     * ClassCastException. type is passed unchanged as the QQ share key type.
     */
    public static void share(Context ctx, int type, ShareContentModel shareImgModel) {
        // The QQShare is built once and reused by later calls. It uses the Tencent instance from
        // TencentUtils when there is one, and otherwise creates a new one.
        if (mQQShare == null) {
            Tencent mTencent ;
            if(TencentUtils.getInstance().getTencent(ctx)==null){
                mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", ctx.getApplicationContext());
            }else{
                mTencent = TencentUtils.getInstance().getTencent(ctx);
            }
            mQQShare = new QQShare(ctx.getApplicationContext(), mTencent.getQQToken());
        }

        Bundle params = new Bundle();

        // getTitle, getShowTargetUrl and getDesc never return null, so these three keys are always
        // set, possibly to "". Only the image path can be null, and in that case its key is
        // skipped.
        if (shareImgModel.getTitle() != null) {
            params.putString(QQShare.SHARE_TO_QQ_TITLE, shareImgModel.getTitle());
        }

        if (shareImgModel.getShowTargetUrl() != null) {
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareImgModel.getShowTargetUrl());
        }

        if (shareImgModel.getDesc() != null) {
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareImgModel.getDesc());
        }

        if (shareImgModel.getFilePath() != null) {
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, shareImgModel.getFilePath());
        }
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, ctx.getString(R.string.app_name));
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, type);

        QQShare((Activity) ctx, params);
    }

    private static IUiListener mQQShareListener = null;

    private static void QQShare(final Activity mActivity, Bundle mQQShareParams) {
        // A new listener for each share, so its answer is shown by this share's Activity.
        mQQShareListener = new IUiListener() {

            @Override
            public void onComplete(Object response) {
                Toast.makeText(mActivity, R.string.share_success_tip1, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(UiError e) {
                Toast.makeText(mActivity, R.string.share_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(mActivity, R.string.share_cancel, Toast.LENGTH_SHORT).show();

            }
        };

        mQQShare.shareToQQ(mActivity, mQQShareParams, mQQShareListener);

    }
}
