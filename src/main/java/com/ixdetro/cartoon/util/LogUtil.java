package com.ixdetro.cartoon.util;

import android.util.Log;

/**
 * Logging wrapper. Messages below the level set by setLogLevel are dropped; the levels are the
 * android.util.Log priorities, so 8 silences everything.
 */
public class LogUtil {

    private static int sLogLevel = Log.VERBOSE;

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static void d(Object obj, String method, String msg) {
        if (Log.DEBUG >= sLogLevel) {
            Log.d(tag(obj), method + ": " + msg);
        }
    }

    public static void i(String tag, String msg) {
        if (Log.INFO >= sLogLevel) {
            Log.i(tag, "" + msg);
        }
    }

    public static void i(Object obj, String msg) {
        i(tag(obj), msg);
    }

    public static void i(Object obj, String method, String msg) {
        i(tag(obj), method + ": " + msg);
    }

    public static void w(String tag, String msg) {
        if (Log.WARN >= sLogLevel) {
            Log.w(tag, "" + msg);
        }
    }

    public static void e(String tag, String msg) {
        if (Log.ERROR >= sLogLevel) {
            Log.e(tag, "" + msg);
        }
    }

    public static void e(Object obj, String method, String msg) {
        e(tag(obj), method + ": " + msg);
    }

    /**
     * The simple class name; anonymous classes have none and use the full name.
     */
    private static String tag(Object obj) {
        if (obj == null) {
            return "null";
        }
        String name = obj.getClass().getSimpleName();
        return name.length() == 0 ? obj.getClass().getName() : name;
    }
}
