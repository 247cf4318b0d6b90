/*
 * Returns the private SharedPreferences file named by PREF_NAME. It is always opened from the
 * application context, so any Context passed in reaches the same file.
 */
package com.ixdetro.cartoon.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class ContentProviderInternalPrefUtil {
    
    private static final String PREF_NAME = "adk_pref";
    
    @SuppressLint("InlinedApi")
    public static synchronized SharedPreferences getPref(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
