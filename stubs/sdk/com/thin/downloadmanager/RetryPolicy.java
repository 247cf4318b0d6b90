/*
 * Stand-in for ThinDownloadManager's com.thin.downloadmanager.RetryPolicy: not the vendor's code.
 * AppDownloadManager only hands a DefaultRetryPolicy to each request; the stand-in's downloader
 * reads the timeout and how often a broken connection is tried again.
 */
package com.thin.downloadmanager;

public interface RetryPolicy {
    /** Connect and read timeout, in milliseconds. */
    int getTimeoutMs();

    /** Further attempts after the first one fails on a network error. */
    int getMaxRetries();
}
