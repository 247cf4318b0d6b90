/*
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.VoiceObject: not the vendor's code;
 * ShareToSinaWeibo sets dataUrl, dataHdUrl, duration and defaultText.
 */
package com.sina.weibo.sdk.api;

public class VoiceObject extends BaseMediaObject {
    public String dataUrl;
    public String dataHdUrl;
    public int duration;
    public String defaultText;
}
