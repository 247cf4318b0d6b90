/*
 * Stand-in for the WeChat open SDK's com.tencent.mm.sdk.modelmsg.SendAuth: not the vendor's code;
 * written from WxLoginManager (Req: scope, state) and WXEntryActivity/WxLoginManager (Resp: code).
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {
    public static final int TYPE = 1;

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Resp extends BaseResp {
        /** The authorisation code to exchange for an access token. */
        public String code;
        /** The state of the request, sent back. */
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
