/*
 * Handles taps on download notifications, whose intent carries an action, an APK path and a
 * notification id. For the install action it opens the APK through AppUtil and removes the
 * notification; for the cancel action it stops the download in AppDownloadManager and removes the
 * notification. The activity finishes right after this handling.
 */
package com.ixdetro.download;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixdetro.cartoon.mananger.AppDownloadManager;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.view.common.GeneralActivity;

import java.io.File;

public class DonwloadActivity extends GeneralActivity {
    private static String tag = DonwloadActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(tag, "onCreate");
        Intent intent = getIntent();

        // finish is called here, only after checkAppInstall has returned.
        if (intent != null) {
            checkAppInstall();
            finish();
        }
    }

    /**
     * 处理通知栏的安装或取消下载操作
     */
    private void checkAppInstall() {
        String action = getIntent().getStringExtra(
                DownloadConfig.Key.KEY_ACTION);
        String appPath = getIntent().getStringExtra(
                DownloadConfig.Key.KEY_APP_PATH);
        // The id defaults to -1 when the extra is absent, and that value is still passed on to the
        // cancel calls.
        int notifyID = getIntent().getIntExtra(
                DownloadConfig.Key.KEY_NOTIFY_ID, -1);

        LogUtil.i(tag, "checkAppInstall action = " + action);

        // A missing or empty action means there is nothing to do.
        if (TextUtils.isEmpty(action))
            return;

        // 安装app
        if (action.equalsIgnoreCase(DownloadConfig.Value.ACTION_INSTALL)) {
            File file = new File(appPath);
            // If the APK is not on disk, the notification stays and nothing else happens.
            if (file.exists()) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                AppUtil.installApp(this, appPath);
                notificationManager.cancel(notifyID);
                return;
            }
        }

        // 取消下载
        else if (action.equalsIgnoreCase(DownloadConfig.Value.ACTION_CANCEL)) {
            // The download is stopped before its notification is removed, both keyed by the same
            // notifyID.
            AppDownloadManager.cancelDownloadApp(notifyID);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notifyID);
            return;
        }
    }
}
