/*
 * Two URL checks that, as written, return false for every input, so neither reports a URL as
 * handled.
 */
package com.ixdetro.cartoon.util;

import android.content.Context;

public class WebUtil {

    private static final String tag = WebUtil.class.getSimpleName();

    public static boolean interceptWebResponse(Context context, String url) {
        boolean isHandled = false;
        return isHandled;
    }

    public static boolean maskUrl(Context context, String url) {
        return false;
    }
}
