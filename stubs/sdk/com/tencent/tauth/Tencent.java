/*
 * Stand-in for the Tencent QQ SDK's com.tencent.tauth.Tencent: not the vendor's code; written from
 * the app's calls (TencentUtils, QQLoginManager, ShareToQQ, ShareToQZone, LoginActivity). No QQ app
 * or QQ server is reached: login answers at once (on the main looper) as an authorised user, and
 * shareToQzone keeps the Bundle it was sent in qzoneBundles and answers onComplete.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tencent {
    /** The stand-in user that every login answers with. */
    public static final String STANDIN_OPENID = "0123456789ABCDEF0123456789ABCDEF";
    public static final String STANDIN_ACCESS_TOKEN = "STANDINQQACCESSTOKEN0123456789AB";
    /** Seconds, as a login reply gives them. */
    public static final long STANDIN_EXPIRES_IN = 7776000L;

    /** Every Bundle passed to shareToQzone, oldest first. */
    public static final List<Bundle> qzoneBundles = Collections.synchronizedList(new ArrayList<Bundle>());

    private final QQToken mQQToken = new QQToken();

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mQQToken.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        mQQToken.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return mQQToken;
    }

    /**
     * Answers the listener with {ret, openid, access_token, expires_in} as an authorised login.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", STANDIN_OPENID);
            response.put("access_token", STANDIN_ACCESS_TOKEN);
            response.put("expires_in", STANDIN_EXPIRES_IN);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        answer(listener, response);
        return 0;
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        qzoneBundles.add(params);
        answer(listener, shareReply());
    }

    /**
     * The stand-in's login starts no activity, so no activity result belongs to it.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /**
     * As onActivityResultData: no result of the stand-in arrives through an Intent.
     */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    /** The reply of a share that went through. */
    public static JSONObject shareReply() {
        JSONObject reply = new JSONObject();
        try {
            reply.put("ret", 0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return reply;
    }

    /** Calls onComplete on the main looper, after the caller has returned, as a real reply would. */
    public static void answer(final IUiListener listener, final Object response) {
        if (listener == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}
