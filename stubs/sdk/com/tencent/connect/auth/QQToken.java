/*
 * Stand-in for the Tencent QQ SDK's com.tencent.connect.auth.QQToken: not the vendor's code;
 * written from the app's calls (QQLoginManager: getOpenId, getAccessToken, getExpireTimeInSecond)
 * and the Tencent stand-in, which sets it.
 */
package com.tencent.connect.auth;

public class QQToken {
    private String mAccessToken;
    private String mOpenId;
    private long mExpiresIn;

    /**
     * expiresIn is the token's lifetime in seconds, as the login reply's expires_in gives it; text
     * that is not a number counts as 0.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        mAccessToken = accessToken;
        try {
            mExpiresIn = Long.parseLong(expiresIn);
        } catch (Exception e) {
            mExpiresIn = 0;
        }
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    /** The lifetime in seconds set with the token. */
    public long getExpireTimeInSecond() {
        return mExpiresIn;
    }
}
