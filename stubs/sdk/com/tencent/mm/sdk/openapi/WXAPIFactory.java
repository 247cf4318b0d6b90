/*
 * Stand-in for the WeChat open SDK's com.tencent.mm.sdk.openapi.WXAPIFactory: not the vendor's
 * code; the two factory forms the app calls (WxLoginManager, ShareToWX, WXEntryActivity). Each
 * returns a StandInWXAPI.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInWXAPI(context);
    }
}
