/*
 * Stand-in for the Tencent QQ SDK's com.tencent.connect.share.QzoneShare: not the vendor's code.
 * The app (ShareToQZone) only uses its Bundle keys; the share itself goes through
 * Tencent.shareToQzone.
 */
package com.tencent.connect.share;

public class QzoneShare {
    public static final String SHARE_TO_QZONE_KEY_TYPE = "req_type";
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
}
