/*
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.BaseMediaObject: not the vendor's code;
 * written from ShareToSinaWeibo (identify, title, description, actionUrl, setThumbImage).
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public abstract class BaseMediaObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public Bitmap thumbImage;

    public void setThumbImage(Bitmap bitmap) {
        thumbImage = bitmap;
    }
}
