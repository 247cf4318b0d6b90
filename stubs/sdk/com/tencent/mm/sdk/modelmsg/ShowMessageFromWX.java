/*
 * Stand-in for the WeChat open SDK's com.tencent.mm.sdk.modelmsg.ShowMessageFromWX: not the
 * vendor's code. WXEntryActivity.onReq casts a type-4 request to ShowMessageFromWX.Req; nothing in
 * the stand-in sends one, as no WeChat app is there to ask.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class ShowMessageFromWX {
    public static final int TYPE = 4;

    private ShowMessageFromWX() {
    }

    public static class Req extends BaseReq {
        @Override
        public int getType() {
            return TYPE;
        }
    }
}
