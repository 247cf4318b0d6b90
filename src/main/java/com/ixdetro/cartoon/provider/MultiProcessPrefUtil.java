/*
 * Returns MultiProcessPreferences' default preferences for a context; being static synchronized,
 * concurrent callers run it one at a time.
 */
package com.ixdetro.cartoon.provider;

import android.annotation.SuppressLint;
import android.content.Context;

public class MultiProcessPrefUtil {

    @SuppressWarnings("unused")
    private static final String TAG = MultiProcessPrefUtil.class.getSimpleName();

    @SuppressLint("InlinedApi")
    public static synchronized MultiProcessPreferences.MultiProcessSharedPreferences getPref(Context context) {
        return MultiProcessPreferences.getDefaultSharedPreferences(context);
    }

}
