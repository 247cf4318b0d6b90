/*
 * Stand-in for the Umeng push SDK's com.umeng.message.PushAgent: not the vendor's code; written
 * from MainActivity and LocalSetActivity (getInstance, enable, disable) and GeneralActivity
 * (onAppStart). No push service is reached: enable/disable only set a switch that isEnabled reads
 * back (off until enabled).
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static final PushAgent sInstance = new PushAgent();

    private volatile boolean mEnabled;

    private PushAgent() {
    }

    public static PushAgent getInstance(Context context) {
        return sInstance;
    }

    public void onAppStart() {
    }

    public void enable() {
        mEnabled = true;
    }

    public void disable() {
        mEnabled = false;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
