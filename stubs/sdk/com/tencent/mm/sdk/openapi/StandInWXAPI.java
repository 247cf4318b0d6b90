/*
 * Stand-in for the WeChat app behind the WeChat open SDK's IWXAPI: not the vendor's code; written
 * from WxLoginManager, ShareToWX and WXEntryActivity. It answers as an installed WeChat that
 * supports the timeline and agrees to every request:
 * - sendReq keeps the request in sentRequests, then (on the main looper) starts the app's
 *   <package>.wxapi.WXEntryActivity with the response in the Intent's extras: a SendAuth.Resp
 *   (errCode 0, a fresh auth code, the request's state) or a SendMessageToWX.Resp (errCode 0);
 * - handleIntent decodes such an Intent and passes the response to the handler's onResp.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class StandInWXAPI implements IWXAPI {
    /** The level reported by getWXAppSupportAPI: the least one that posts to the timeline. */
    public static final int SUPPORT_API = 0x21020001;

    public static final String EXTRA_RESP_TYPE = "com.tencent.mm.sdk.standin.resp_type";
    public static final String EXTRA_ERR_CODE = "com.tencent.mm.sdk.standin.err_code";
    public static final String EXTRA_CODE = "com.tencent.mm.sdk.standin.code";
    public static final String EXTRA_STATE = "com.tencent.mm.sdk.standin.state";

    /** Every request passed to sendReq, oldest first. */
    public static final List<BaseReq> sentRequests = Collections.synchronizedList(new ArrayList<BaseReq>());

    private final Context mContext;

    StandInWXAPI(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public boolean isWXAppSupportAPI() {
        return true;
    }

    @Override
    public int getWXAppSupportAPI() {
        return SUPPORT_API;
    }

    /**
     * Requests other than auth and send-message get no answer. May be called off the main thread
     * (ShareToWX sends from a background task).
     */
    @Override
    public boolean sendReq(BaseReq req) {
        sentRequests.add(req);
        if (!(req instanceof SendAuth.Req) && !(req instanceof SendMessageToWX.Req))
            return true;
        final Intent intent = new Intent();
        intent.setClassName(mContext.getPackageName(), mContext.getPackageName() + ".wxapi.WXEntryActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_RESP_TYPE, req.getType());
        intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        if (req instanceof SendAuth.Req) {
            intent.putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", ""));
            intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mContext.startActivity(intent);
            }
        });
        return true;
    }

    /**
     * Returns false for an Intent that carries no response of this stand-in.
     */
    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_RESP_TYPE))
            return false;
        BaseResp resp;
        int type = intent.getIntExtra(EXTRA_RESP_TYPE, 0);
        if (type == SendAuth.TYPE) {
            SendAuth.Resp authResp = new SendAuth.Resp();
            authResp.code = intent.getStringExtra(EXTRA_CODE);
            authResp.state = intent.getStringExtra(EXTRA_STATE);
            resp = authResp;
        } else if (type == SendMessageToWX.TYPE) {
            resp = new SendMessageToWX.Resp();
        } else {
            return false;
        }
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        handler.onResp(resp);
        return true;
    }
}
