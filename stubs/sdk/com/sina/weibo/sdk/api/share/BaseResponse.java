/*
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.share.BaseResponse: not the vendor's
 * code; SinaWeiboRespActivity reads getType and errCode (0 ok, 1 cancel, 2 fail).
 */
package com.sina.weibo.sdk.api.share;

public abstract class BaseResponse {
    public int errCode;
    public String transaction;

    public abstract int getType();
}
