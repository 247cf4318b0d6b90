/*
 * Stand-in for the WeChat open SDK's com.tencent.mm.sdk.modelmsg.SendMessageToWX: not the vendor's
 * code; written from ShareToWX (Req: transaction, message, scene 0 session / 1 timeline) and
 * WXEntryActivity.onResp (type 2 results).
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendMessageToWX {
    public static final int TYPE = 2;

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return TYPE;
        }
    }
}
