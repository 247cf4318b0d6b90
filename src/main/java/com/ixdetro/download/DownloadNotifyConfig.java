/*
 * Plain holder for one download notification's builder, package name, file path, id, url and
 * shcemeStr.
 */
package com.ixdetro.download;

import android.support.v4.app.NotificationCompat;

public class DownloadNotifyConfig {
    public NotificationCompat.Builder builder;
    public String packageName;
    public String path;
    public int notifyID;
    public String shcemeStr;
    public String url;
}
