/*
 * Stand-in for the WeChat open SDK's com.tencent.mm.sdk.openapi.IWXAPIEventHandler: not the
 * vendor's code; the two callbacks WXEntryActivity implements.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
