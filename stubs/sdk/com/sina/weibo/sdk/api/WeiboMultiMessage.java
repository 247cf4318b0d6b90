/*
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.WeiboMultiMessage: not the vendor's
 * code; text, image and one media object together, as ShareToSinaWeibo fills them.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
