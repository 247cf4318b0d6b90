/*
 * Stand-in for ThinDownloadManager's com.thin.downloadmanager.DownloadRequest: not the vendor's
 * code; written from AppDownloadManager (new DownloadRequest(Uri), setDestinationURI, setPriority,
 * setRetryPolicy, setDownloadListener). The destination may be a bare path ("/dir/a.apk.tmp") or
 * a file: URI.
 */
package com.thin.downloadmanager;

import android.net.Uri;

public class DownloadRequest {
    public enum Priority {
        NORMAL
    }

    private final Uri mUri;
    private Uri mDestinationUri;
    private RetryPolicy mRetryPolicy = new DefaultRetryPolicy();
    private DownloadStatusListener mListener;

    /** Set by ThinDownloadManager.add. */
    int mId;
    /** Set by ThinDownloadManager.cancel; the worker stops at its next read. */
    volatile boolean mCancelled;

    public DownloadRequest(Uri uri) {
        mUri = uri;
    }

    public DownloadRequest setDestinationURI(Uri destinationUri) {
        mDestinationUri = destinationUri;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        return this;
    }

    public DownloadRequest setRetryPolicy(RetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
        return this;
    }

    public DownloadRequest setDownloadListener(DownloadStatusListener listener) {
        mListener = listener;
        return this;
    }

    Uri getUri() {
        return mUri;
    }

    Uri getDestinationURI() {
        return mDestinationUri;
    }

    RetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    DownloadStatusListener getDownloadListener() {
        return mListener;
    }
}
