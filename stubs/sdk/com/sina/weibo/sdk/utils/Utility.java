/*
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.utils.Utility: not the vendor's code.
 * ShareToSinaWeibo only calls generateGUID, for the identify of each media object.
 */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public final class Utility {
    private Utility() {
    }

    /** A fresh unique id, 32 hex digits. */
    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
