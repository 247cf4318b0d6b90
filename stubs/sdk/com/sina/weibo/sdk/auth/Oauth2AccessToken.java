/*
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.auth.Oauth2AccessToken: not the vendor's
 * code; written from WeiboLoginManager (new Oauth2AccessToken(token, expiresIn), isSessionValid)
 * and WeiboUserInfoTask (getExpiresTime).
 */
package com.sina.weibo.sdk.auth;

import android.text.TextUtils;

public class Oauth2AccessToken {
    private final String mToken;
    private long mExpiresTime;

    /**
     * expiresIn is the lifetime in seconds from now, as the authorisation's expires_in gives it;
     * text that is not a number leaves the token expired.
     */
    public Oauth2AccessToken(String token, String expiresIn) {
        mToken = token;
        try {
            mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
        } catch (Exception e) {
            mExpiresTime = 0;
        }
    }

    /** True for a non-empty token that has not expired yet. */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken) && System.currentTimeMillis() < mExpiresTime;
    }

    /** The moment of expiry, in milliseconds since the epoch. */
    public long getExpiresTime() {
        return mExpiresTime;
    }
}
