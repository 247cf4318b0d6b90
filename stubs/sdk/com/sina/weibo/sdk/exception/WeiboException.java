/*
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.exception.WeiboException: not the vendor's
 * code. WeiboLoginManager reads getMessage and calls printStackTrace; the stand-ins never raise one.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
