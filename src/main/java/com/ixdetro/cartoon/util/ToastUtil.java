/*
 * Both overloads end in the String version. It shows the toast directly when already on the main
 * thread, and otherwise posts the same call to a Handler on the main looper.
 */
package com.ixdetro.cartoon.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts. Calls from other threads (the web page bridges) are posted to the main thread.
 */
public class ToastUtil {

    public static void showToast(final Context context, final int resId) {
        // The resource is resolved on the calling thread, before any posting.
        showToast(context, context.getString(resId));
    }

    public static void showToast(final Context context, final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
