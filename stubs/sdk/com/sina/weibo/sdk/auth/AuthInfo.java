/*
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.auth.AuthInfo: not the vendor's code;
 * written from WeiboLoginManager, which builds one from app key, redirect URL and scope and hands
 * it to SsoHandler.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
