/*
 * Stand-in for the Umeng push SDK's com.umeng.message.UmengRegistrar: not the vendor's code.
 * MainActivity only logs getRegistrationId; with no push service the device is never registered,
 * so the id is empty.
 */
package com.umeng.message;

import android.content.Context;

public final class UmengRegistrar {
    private UmengRegistrar() {
    }

    public static String getRegistrationId(Context context) {
        return "";
    }
}
