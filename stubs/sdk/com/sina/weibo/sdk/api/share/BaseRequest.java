/*
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.share.BaseRequest: not the vendor's
 * code; what IWeiboShareAPI.sendRequest takes. ShareToSinaWeibo sets transaction.
 */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
