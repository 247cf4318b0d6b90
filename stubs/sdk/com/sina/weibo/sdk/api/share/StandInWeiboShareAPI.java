/*
 * Stand-in for the Weibo app behind the Sina Weibo SDK's IWeiboShareAPI: not the vendor's code;
 * written from ShareToSinaWeibo and SinaWeiboRespActivity. It answers as an installed Weibo that
 * takes multi-messages and agrees to every share:
 * - sendRequest keeps the request in sentRequests, then (on the main looper) starts, inside the
 *   app's own package, the activity that answers action ACTION_SDK_REQ_ACTIVITY (the manifest
 *   routes it to share.SinaWeiboRespActivity), with the response in the Intent's extras;
 * - handleWeiboResponse decodes such an Intent into a SendMessageToWeiboResponse (errCode 0, the
 *   request's transaction) and passes it to onResponse.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StandInWeiboShareAPI implements IWeiboShareAPI {
    public static final String ACTION_SDK_REQ_ACTIVITY = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
    /** The level reported by getWeiboAppSupportAPI: the least one that takes multi-messages. */
    public static final int SUPPORT_API = 10351;
    public static final int ERR_OK = 0;

    public static final String EXTRA_ERR_CODE = "com.sina.weibo.sdk.standin.err_code";
    public static final String EXTRA_TRANSACTION = "com.sina.weibo.sdk.standin.transaction";

    /** Every request passed to sendRequest, oldest first. */
    public static final List<BaseRequest> sentRequests = Collections.synchronizedList(new ArrayList<BaseRequest>());

    StandInWeiboShareAPI() {
    }

    @Override
    public boolean registerApp() {
        return true;
    }

    @Override
    public boolean isWeiboAppInstalled() {
        return true;
    }

    @Override
    public int getWeiboAppSupportAPI() {
        return SUPPORT_API;
    }

    @Override
    public boolean sendRequest(final Activity activity, BaseRequest request) {
        sentRequests.add(request);
        final Intent intent = new Intent(ACTION_SDK_REQ_ACTIVITY);
        intent.setPackage(activity.getPackageName());
        intent.putExtra(EXTRA_ERR_CODE, ERR_OK);
        intent.putExtra(EXTRA_TRANSACTION, request.transaction);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
        return true;
    }

    /**
     * Returns false for an Intent that carries no response of this stand-in.
     */
    @Override
    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
        if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE))
            return false;
        SendMessageToWeiboResponse response = new SendMessageToWeiboResponse();
        response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_OK);
        response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        handler.onResponse(response);
        return true;
    }
}
