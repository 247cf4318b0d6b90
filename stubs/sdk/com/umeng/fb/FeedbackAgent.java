/*
 * Stand-in for the Umeng feedback SDK's com.umeng.fb.FeedbackAgent: not the vendor's code.
 * LocalSetActivity creates one and calls startFeedbackActivity; the stand-in has no feedback
 * screen, so it starts nothing.
 */
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {
    public FeedbackAgent(Context context) {
    }

    public void startFeedbackActivity() {
    }
}
