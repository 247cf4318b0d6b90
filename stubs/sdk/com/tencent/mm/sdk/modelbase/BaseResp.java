/*
 * Stand-in for the WeChat open SDK's com.tencent.mm.sdk.modelbase.BaseResp: not the vendor's code;
 * written from WXEntryActivity.onResp, which reads getType and errCode and switches on the ErrCode
 * constants (0 ok, -2 user cancel, -4 auth denied, as its share branch also maps them).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;

    /** 1 auth, 2 send message. */
    public abstract int getType();
}
