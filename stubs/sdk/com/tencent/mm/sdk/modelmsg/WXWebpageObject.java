/*
 * Stand-in for the WeChat open SDK's com.tencent.mm.sdk.modelmsg.WXWebpageObject: not the vendor's code;
 * written from ShareToWX, which sets webpageUrl.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
