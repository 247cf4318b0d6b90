/*
 * Keeps one lazily built QQ SDK client for the whole process. getTencent builds it on first call
 * and, when the three values saved under QQ_TOKEN, QQ_EXPIRES and QQ_OPENID are all non-empty,
 * loads that saved session into it. Both methods are synchronized on the shared instance, so the
 * client is created once.
 */
package com.ixdetro.cartoon.util;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.tauth.Tencent;

public class TencentUtils {

    private Tencent mTencent;

    public static final String QQ_TOKEN = "qq_token";
    public static final String QQ_EXPIRES = "qq_expires";
    public static final String QQ_OPENID = "qq_openid";

    private TencentUtils() {
    }

    private final String tag = TencentUtils.class.getSimpleName();
    private static class SingletonHolder {
        private static final TencentUtils INSTANCE = new TencentUtils();
    }

    public final static TencentUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public synchronized Tencent getTencent(Context context) {
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
            String token = PrefUtil.getString(context, QQ_TOKEN, null);
            String expires = PrefUtil.getString(context, QQ_EXPIRES, null);
            String openId = PrefUtil.getString(context, QQ_OPENID, null);
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        }
        return mTencent;
    }

    /**
     * Creates the client if needed so it can reset it, then sets a null token with expiry "0" and
     * a null open id. The saved preferences are not touched, and because mTencent is now set,
     * getTencent will not read them again in this process.
     */
    public synchronized void clearQqToken(Context context) {
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        }
        mTencent.setAccessToken(null, "0");
        mTencent.setOpenId(null);
    }
}
