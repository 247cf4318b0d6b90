/*
 * Stand-in for the Umeng analytics SDK's com.umeng.analytics.AnalyticsConfig: not the vendor's
 * code. MainActivity only calls setChannel; the stand-in reports nothing, so it has no use for it.
 */
package com.umeng.analytics;

public final class AnalyticsConfig {
    private AnalyticsConfig() {
    }

    public static void setChannel(String channel) {
    }
}
