/*
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.ImageObject: not the vendor's code;
 * ShareToSinaWeibo sets imagePath.
 */
package com.sina.weibo.sdk.api;

public class ImageObject extends BaseMediaObject {
    public String imagePath;
}
