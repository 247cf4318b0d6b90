/*
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.WebpageObject: not the vendor's code;
 * ShareToSinaWeibo uses only the fields of BaseMediaObject.
 */
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
}
