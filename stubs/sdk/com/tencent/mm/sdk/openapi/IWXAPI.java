/*
 * Stand-in for the WeChat open SDK's com.tencent.mm.sdk.openapi.IWXAPI: not the vendor's code;
 * the members WxLoginManager, ShareToWX and WXEntryActivity call. The one implementation is
 * StandInWXAPI.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    /** ShareToWX compares it with 0x21020001, the least level that posts to the timeline. */
    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
