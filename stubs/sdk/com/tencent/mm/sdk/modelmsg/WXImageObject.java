/*
 * Stand-in for the WeChat open SDK's com.tencent.mm.sdk.modelmsg.WXImageObject: not the vendor's
 * code; written from ShareToWX, which calls setImagePath.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;

    public void setImagePath(String path) {
        imagePath = path;
    }
}
