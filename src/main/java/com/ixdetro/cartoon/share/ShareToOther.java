/*
 * Hands a share to the system chooser through an ACTION_SEND intent, either as an image with text
 * or as plain text. Both methods build the same text: the description, then a newline and the link
 * when the link is non-empty. For example, desc "Hi" with link "u" gives "Hi\nu", an empty desc
 * with link "u" gives "\nu", and a null model gives "". The subject is always the app name. If
 * starting the chooser throws, the exception is printed and an op_failed toast is shown instead of
 * propagating.
 */
package com.ixdetro.cartoon.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.util.ToastUtil;

import java.io.File;

public class ShareToOther {

    private static final String shareTo = "other";

    public static void share(Context ctx, File shareImg, ShareContentModel model) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.app_name));

        String content = "";
        if (model != null) {
            content = model.getDesc();
            if (!TextUtils.isEmpty(model.getShowTargetUrl())) {
                content += "\n" + model.getShowTargetUrl();
            }
        }
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareImg));
        try {
            ctx.startActivity(Intent.createChooser(intent,
                    ctx.getString(R.string.share_dialog_title)));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(ctx, R.string.op_failed);
        }
    }

    public static void shareText(Context ctx, ShareContentModel model) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        intent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.app_name));

        String content = "";
        if (model != null) {
            content = model.getDesc();
            if (!TextUtils.isEmpty(model.getShowTargetUrl())) {
                content += "\n" + model.getShowTargetUrl();
            }
        }

        intent.putExtra(Intent.EXTRA_TEXT, content);
        try {
            ctx.startActivity(Intent.createChooser(intent,
                    ctx.getString(R.string.share_dialog_title)));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(ctx, R.string.op_failed);
        }
    }
}
