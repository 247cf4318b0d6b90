/*
 * Reads package facts such as manifest meta-data and version, and starts other apps, the home
 * screen or the vibrator through a Context. Most methods turn failures into "", 0, null or false
 * instead of throwing; launchHome lets its exceptions through.
 */
package com.ixdetro.cartoon.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;

/**
 * Facts about the app and the device taken from a Context.
 */
public class CtxUtil {

    /**
     * Manifest meta-data key read by the method below.
     */
    private static final String UMENG_CHANNEL = "UMENG_CHANNEL";

    /**
     * The UMENG_CHANNEL meta-data of the application, "" when it is missing.
     */
    public static String getUmengChannel(Context context) {
        try {
            // Without GET_META_DATA the returned ApplicationInfo has no meta-data bundle.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                // get() instead of getString() because a numeric meta-data value is stored as an
                // Integer; toString() handles both kinds.
                Object channel = metaData.get(UMENG_CHANNEL);
                if (channel != null) {
                    return channel.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionName can be absent from the manifest, so both a missing PackageInfo and a null
        // name give "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 stands for unknown when the own package cannot be looked up.
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 ask only for basic fields, which include the version name and code.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // A package that is not installed makes getPackageInfo throw NameNotFoundException,
            // which is caught and gives false.
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Starts the launcher activity of the package. False when it has none or the start fails.
     */
    public static boolean launchAppFromPackage(Context context, String packageName) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent == null) {
                return false;
            }
            // NEW_TASK is needed when the context is not an Activity, for example an application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shows the home screen. Throws if no home activity can be started.
     */
    public static void launchHome(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Vibrates for the given time. False when the device cannot vibrate or the call fails.
     */
    public static boolean vibrate(Context context, long milliseconds) {
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // Devices without vibration hardware report false from hasVibrator.
            if (vibrator == null || !vibrator.hasVibrator()) {
                return false;
            }
            vibrator.vibrate(milliseconds);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
