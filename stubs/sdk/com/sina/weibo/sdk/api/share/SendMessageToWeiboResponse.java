/*
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.share.SendMessageToWeiboResponse: not
 * the vendor's code; the answer to a share request that StandInWeiboShareAPI passes to
 * IWeiboHandler.Response.onResponse.
 */
package com.sina.weibo.sdk.api.share;

public class SendMessageToWeiboResponse extends BaseResponse {
    public static final int TYPE = 1;

    @Override
    public int getType() {
        return TYPE;
    }
}
