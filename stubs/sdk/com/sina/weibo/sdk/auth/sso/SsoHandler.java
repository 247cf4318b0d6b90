/*
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.auth.sso.SsoHandler: not the vendor's code;
 * written from WeiboLoginManager (authorize) and LoginActivity (authorizeCallBack). No Weibo app
 * or server is asked: authorize answers onComplete (on the main looper) with a Bundle holding the
 * String values uid, access_token and expires_in of a stand-in user.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    public static final String STANDIN_UID = "1000000001";
    public static final String STANDIN_ACCESS_TOKEN = "2.00StandInWeiboAccessToken0123";
    /** Seconds. */
    public static final String STANDIN_EXPIRES_IN = "2592000";

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        final Bundle values = new Bundle();
        values.putString("uid", STANDIN_UID);
        values.putString("access_token", STANDIN_ACCESS_TOKEN);
        values.putString("expires_in", STANDIN_EXPIRES_IN);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /**
     * authorize starts no activity, so no activity result belongs to it; every result is left
     * alone.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
