/*
 * Stand-in for the Umeng feedback SDK's com.umeng.fb.FeedbackAgent: not the vendor's code.
 * LocalSetActivity creates one and calls startFeedbackActivity, which opens the stand-in's
 * feedback screen, ConversationActivity.
 */
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {
    private final Context mContext;

    public FeedbackAgent(Context context) {
        mContext = context;
    }

    public void startFeedbackActivity() {
        mContext.startActivity(new Intent(mContext, ConversationActivity.class));
    }
}
