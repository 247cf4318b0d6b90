package com.ixdetro.cartoon.util;

import android.os.Build;

public class VerUtil {

    /**
     * True when the running system is at API level api or above.
     */
    public static boolean sdkSupport(int api) {
        return Build.VERSION.SDK_INT >= api;
    }
}
