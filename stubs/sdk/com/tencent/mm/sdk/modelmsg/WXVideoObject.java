/*
 * Stand-in for the WeChat open SDK's com.tencent.mm.sdk.modelmsg.WXVideoObject: not the vendor's code;
 * written from ShareToWX, which sets videoUrl.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXVideoObject implements WXMediaMessage.IMediaObject {
    public String videoUrl;
}
