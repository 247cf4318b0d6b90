/*
 * Converts between dp and px with the display density. Also reports the screen size with and
 * without system decorations, the ANDROID_ID setting and whether external storage is mounted.
 */
package com.ixdetro.cartoon.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DeviceUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest integer for positive values; for
        // example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // The same rounding as dip2px; for example, 5 px at density 1.5 gives 3.33 + 0.5, which
        // truncates to 3 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Width of the display area in px.
     */
    public static int getDisplayW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Height of the display area in px.
     */
    public static int getDisplayH(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Width of the whole screen in px, system decorations included.
     */
    public static int getRealDisplayW(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    /**
     * Height of the whole screen in px, system decorations included.
     */
    public static int getRealDisplayH(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics exists from API 17. Older versions fall back to getMetrics, which leaves
        // out the system decorations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealMetrics(dm);
        } else {
            wm.getDefaultDisplay().getMetrics(dm);
        }
        return dm;
    }

    /**
     * The device's ANDROID_ID, "" when there is none.
     */
    public static String getUniqueID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings.Secure.getString returns null when the setting is absent.
        return id == null ? "" : id;
    }

    public static boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
