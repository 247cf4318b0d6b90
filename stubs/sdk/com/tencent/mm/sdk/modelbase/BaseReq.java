/*
 * Stand-in for the WeChat open SDK's com.tencent.mm.sdk.modelbase.BaseReq: not the vendor's code;
 * written from the app's calls (ShareToWX sets transaction; WXEntryActivity.onReq reads getType).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    /** 1 auth, 2 send message, 3 get message, 4 show message (WXEntryActivity switches on 3 and 4). */
    public abstract int getType();
}
