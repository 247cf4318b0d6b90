/*
 * Routes a ShareContentModel to one platform helper chosen by ShareType, keeping no state of its
 * own. Each public method is a chain of six equality tests, so at most one helper runs, and any
 * other ShareType value does nothing. WeChat gets an int plus a WXOP constant, and QQ and QZone
 * get a raw int. For the Other target, an empty or null file path drops to a text-only chooser;
 * otherwise the path is wrapped in a File and attached.
 */
package com.ixdetro.cartoon.share;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class Share {

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 3;

    /**
     * The image, web page and text variants differ only in the WXOP constant and the int passed to
     * QQ and QZone. Sina Weibo always gets the same call.
     */
    public static void shareImage(Context context, ShareType shareType, ShareContentModel model) {

        // Session and timeline call the same helper and differ only in the second argument: 0 for
        // session, 1 for timeline.
        if (shareType == ShareType.WX_Session) {
            ShareToWX.share(context,
                    0,
                    model,
                    ShareToWX.WXOP.IMG);

        } else if (shareType == ShareType.WX_Timeline) {
            ShareToWX.share(context,
                    1,
                    model,
                    ShareToWX.WXOP.IMG);

        } else if (shareType == ShareType.Sina_weibo) {
            ShareToSinaWeibo.shareTextAndMedia(context, model);
        } else if (shareType == ShareType.Other) {
            // TextUtils.isEmpty is true for both null and "", so a model built with the
            // no-argument constructor (path "") takes the text-only route.
            if (TextUtils.isEmpty(model.getFilePath())) {
                ShareToOther.shareText(context, model);
            } else {
                ShareToOther.share(context, new File(model.getFilePath()), model);
            }
        } else if (shareType == ShareType.QQ) {
            // Image shares send 5 to QQ and 1 to QZone; shareWebPage sends 1 and 0, and shareText
            // sends 1 and 1.
            ShareToQQ.share(context, 5, model);
        } else if (shareType == ShareType.QZONE) {
            ShareToQZone.share(context, 1, model);
        }
    }

    public static void shareWebPage(Context context, ShareType shareType, ShareContentModel model) {

        if (shareType == ShareType.WX_Session) {
            ShareToWX.share(context,
                    0,
                    model,
                    ShareToWX.WXOP.WEB_PAGE);

        } else if (shareType == ShareType.WX_Timeline) {
            ShareToWX.share(context,
                    1,
                    model,
                    ShareToWX.WXOP.WEB_PAGE);


        } else if (shareType == ShareType.Sina_weibo) {
            ShareToSinaWeibo.shareTextAndMedia(context, model);
        } else if (shareType == ShareType.Other) {
            if (TextUtils.isEmpty(model.getFilePath())) {
                ShareToOther.shareText(context, model);
            } else {
                ShareToOther.share(context, new File(model.getFilePath()), model);
            }
        } else if (shareType == ShareType.QQ) {
            ShareToQQ.share(context, 1, model);
        } else if (shareType == ShareType.QZONE) {
            ShareToQZone.share(context, 0, model);
        }
    }

    public static void shareText(Context context, ShareType shareType, ShareContentModel model) {

        if (shareType == ShareType.WX_Session) {
            ShareToWX.share(context,
                    0,
                    model,
                    ShareToWX.WXOP.TEXT);

        } else if (shareType == ShareType.WX_Timeline) {
            ShareToWX.share(context,
                    1,
                    model,
                    ShareToWX.WXOP.TEXT);

        } else if (shareType == ShareType.Sina_weibo) {
            ShareToSinaWeibo.shareTextAndMedia(context, model);
        } else if (shareType == ShareType.Other) {
            // Unlike the other three methods, the file path is not checked here, so an image path
            // on the model is never attached for Other.
            ShareToOther.shareText(context, model);
        } else if (shareType == ShareType.QQ) {
            ShareToQQ.share(context, 1, model);
        } else if (shareType == ShareType.QZONE) {
            ShareToQZone.share(context, 1, model);
        }
    }

    /**
     * The int type is used two ways: as an index into WXOP.values() for WeChat, and passed through
     * unchanged to QQ and QZone. For WeChat it must lie between 0 and the number of WXOP constants
     * minus one, or values()[type] throws ArrayIndexOutOfBoundsException; for example, type 2
     * picks the third declared constant.
     */
    public static void share(Context context, ShareType shareType, int type, ShareContentModel model) {
        if (shareType == ShareType.WX_Session) {
            ShareToWX.share(context,
                    0,
                    model,
                    ShareToWX.WXOP.values()[type]);

        } else if (shareType == ShareType.WX_Timeline) {
            ShareToWX.share(context,
                    1,
                    model,
                    ShareToWX.WXOP.values()[type]);

        } else if (shareType == ShareType.Sina_weibo) {
            ShareToSinaWeibo.shareTextAndMedia(context, model);
        } else if (shareType == ShareType.Other) {
            if (TextUtils.isEmpty(model.getFilePath())) {
                ShareToOther.shareText(context, model);
            } else {
                ShareToOther.share(context, new File(model.getFilePath()), model);
            }
        } else if (shareType == ShareType.QQ) {
            ShareToQQ.share(context, type, model);
        } else if (shareType == ShareType.QZONE) {
            ShareToQZone.share(context, type, model);
        }
    }

    public static void addSharePoint(Context context, String module, String source, String id) {
        if (!TextUtils.isEmpty(module) && TextUtils.isEmpty(source)) {
        }
    }
}
