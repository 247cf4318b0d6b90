/*
 * Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent: not the vendor's code.
 * The app calls setDebugMode (MainActivity) and onResume/onPause on every screen (GeneralActivity);
 * the stand-in collects and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {
    private MobclickAgent() {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
