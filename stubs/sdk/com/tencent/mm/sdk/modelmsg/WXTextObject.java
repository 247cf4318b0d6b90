/*
 * Stand-in for the WeChat open SDK's com.tencent.mm.sdk.modelmsg.WXTextObject: not the vendor's code;
 * written from ShareToWX, which sets text.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
