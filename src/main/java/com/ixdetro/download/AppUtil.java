/*
 * Starts the platform's package installer on a local APK file by sending it an ACTION_VIEW intent
 * with the APK MIME type.
 */
package com.ixdetro.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class AppUtil {

    /**
     * Opens the system installer for the APK file at apkPath.
     */
    public static void installApp(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        // Needed when context is not an Activity, which cannot otherwise start an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
