/*
 * Stand-in for the WeChat open SDK's com.tencent.mm.sdk.modelmsg.WXMediaMessage: not the vendor's
 * code; written from ShareToWX (two constructors; mediaObject, title, description, thumbData).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    /** What a message carries: a web page, an image, a text, music or a video. */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
