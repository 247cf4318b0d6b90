/*
 * Receives a WeChat SendAuth response, split by outcome: success, cancel, denied.
 */
package com.ixdetro.module.login;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public interface WxAuthListener {
    public void success(SendAuth.Resp resp);

    public void cancel(SendAuth.Resp resp);

    public void denied(SendAuth.Resp resp);
}
