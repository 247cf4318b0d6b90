/*
 * Stand-in for the WeChat open SDK's com.tencent.mm.sdk.modelmsg.WXMusicObject: not the vendor's code;
 * written from ShareToWX, which sets musicUrl.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
    public String musicUrl;
}
