/*
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.WeiboMessage: not the vendor's code;
 * the single-object message ShareToSinaWeibo builds for clients below API 10351.
 */
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
