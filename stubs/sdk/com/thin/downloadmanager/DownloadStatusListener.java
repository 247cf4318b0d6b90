/*
 * Stand-in for ThinDownloadManager's com.thin.downloadmanager.DownloadStatusListener: not the
 * vendor's code; exactly the three callbacks AppDownloadManager implements. They arrive on the
 * main looper; progress is 0-100.
 */
package com.thin.downloadmanager;

public interface DownloadStatusListener {
    void onDownloadComplete(int id);

    void onDownloadFailed(int id, int errorCode, String errorMessage);

    void onProgress(int id, long totalBytes, long downloadedBytes, int progress);
}
