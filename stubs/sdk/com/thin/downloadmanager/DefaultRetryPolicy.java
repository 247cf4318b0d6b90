/*
 * Stand-in for ThinDownloadManager's com.thin.downloadmanager.DefaultRetryPolicy: not the vendor's
 * code. AppDownloadManager shares one instance across all its downloads, so it keeps no state.
 */
package com.thin.downloadmanager;

public class DefaultRetryPolicy implements RetryPolicy {
    public static final int DEFAULT_TIMEOUT_MS = 10000;
    public static final int DEFAULT_MAX_RETRIES = 1;

    @Override
    public int getTimeoutMs() {
        return DEFAULT_TIMEOUT_MS;
    }

    @Override
    public int getMaxRetries() {
        return DEFAULT_MAX_RETRIES;
    }
}
