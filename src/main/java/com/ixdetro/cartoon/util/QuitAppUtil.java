package com.ixdetro.cartoon.util;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.ixdetro.cartoon.R;

/**
 * Press back twice to quit: the first press shows a toast, a second one within two seconds
 * calls the listener and finishes the activity.
 */
public class QuitAppUtil {

    private static final long QUIT_INTERVAL = 2000;
    private static long sLastPressTime = 0;

    public static void quitApp(Activity activity, OnQuitAppListener listener) {
        long now = SystemClock.elapsedRealtime();
        if (sLastPressTime == 0 || now - sLastPressTime > QUIT_INTERVAL) {
            sLastPressTime = now;
            ToastUtil.showToast(activity, R.string.pressed_back_quit);
        } else {
            sLastPressTime = 0;
            if (listener != null) {
                listener.quitApp(activity);
            }
            activity.finish();
        }
    }

    public interface OnQuitAppListener {
        void quitApp(Context context);
    }
}
