/*
 * Shared constants for the download flow: user-facing notification texts, the intent-extra keys,
 * and the action values DonwloadActivity compares against.
 */
package com.ixdetro.download;

public class DownloadConfig {
    // 通知内容
    public static final String DOWNLOAD_TITLE = "下载: ";
    public static final String DOWNLOAD_DESC = "下载中，请稍候";
    public static final String DOWNLOAD_PROGRESS = "下载进度";
    public static final String DOWNLOAD_FINISH = "下载完成，点击安装";
    public static final String DOWNLOAD_FAIL = "下载失败";
    public static final String DOWNLOAD_START = "开始下载";

    public static final String OP_FAILED_TRY = "操作失败，请重试";

    /**
     * Extra names; the sender and DonwloadActivity must use these same keys.
     */
    public static class Key {
        public static final String KEY_ACTION = "key_action";
        public static final String KEY_APP_PATH = "key_app_path";
        public static final String KEY_NOTIFY_ID = "key_notify_id";
    }

    /**
     * Matched ignoring case in DonwloadActivity.checkAppInstall.
     */
    public static class Value {
        //安装app
        public static final String ACTION_INSTALL = "action_install";
        //取消下载
        public static final String ACTION_CANCEL = "action_cancel";
    }
}
