/*
 * Receives what the WeChat SDK delivers to the app, both requests that come from WeChat and
 * responses to requests the app sent. onCreate and onNewIntent pass the current intent to the
 * IWXAPI, which calls back onReq or onResp on this activity. Login responses go to the static
 * sAuthListener, which WxLoginManager sets before it sends its auth request, and share responses
 * become a toast. Every path through onReq and onResp ends by finishing the activity.
 */
package com.ixdetro.cartoon.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.view.common.MainActivity;
import com.ixdetro.module.login.WxAuthListener;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Static so the login manager can hand in a listener before this activity exists; nothing here
     * clears it after a response, and the next WeChat login replaces it.
     */
    public static WxAuthListener sAuthListener;
    private static final String tag = "WXEntryActivity";
    /**
     * @Fields api : IWXAPI 是第三方app和微信通信的openapi接口
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.e(this, tag, "onCreate");
        // A new IWXAPI is built for each activity instance; handleIntent reads the launching
        // intent and dispatches to onReq or onResp on this handler.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest intent, because goToGetMsg copies
        // getIntent() into the MainActivity intent.
        setIntent(intent);
        api.handleIntent(intent, this);

    }

    /**
     * 得到微信消息
     */
    private void goToGetMsg() {
        LogUtil.i(this, "goToGetMsg", "Go To Get Msg");
        Intent intent = new Intent(WXEntryActivity.this, MainActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, activities above an existing MainActivity in the task are
        // cleared, so MainActivity comes back to the top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Copies the WeChat intent's extras, so MainActivity receives the message data itself.
        intent.putExtras(this.getIntent());
        startActivity(intent);
        finish();
    }

    /**
     * 显示微信消息
     *
     * @param req
     */
    private void goToShowMsg(ShowMessageFromWX.Req req) {
        LogUtil.i(this, "goToShowMsg", "goToShowMsg");
        Intent intent = new Intent(WXEntryActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        switch (req.getType()) {
            // 从微信获取消息
            case 3:
                goToGetMsg();
                break;
            // 微信显示消息
            case 4:
                goToShowMsg((ShowMessageFromWX.Req) req);
                break;
            // Any other request type closes this activity without opening anything.
            default:
                finish();
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil.i(tag, "onResp");
        // Stays 0 unless the share branch assigns a string resource id; only that branch reads it.
        int result = 0;

        switch (resp.getType()) {
            // 授权登录
            case 1:
                // Auth errCode values other than the three handled below produce no callback at
                // all.
                SendAuth.Resp res = (SendAuth.Resp) resp;
                LogUtil.i(tag, "onResp resp.errCode = " + resp.errCode);
                // With no listener registered the auth response is dropped, but the activity still
                // finishes below.
                if (sAuthListener != null) {
                    switch (resp.errCode) {
                        case BaseResp.ErrCode.ERR_OK:
                            sAuthListener.success(res);
                            break;
                        case BaseResp.ErrCode.ERR_USER_CANCEL:
                            sAuthListener.cancel(res);
                            break;
                        case BaseResp.ErrCode.ERR_AUTH_DENIED:
                            sAuthListener.denied(res);
                            break;
                        default:
                            break;
                    }
                }
                break;
            // 发送消息到微信
            case 2:
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        result = R.string.errcode_success;
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        result = R.string.errcode_deny;
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        result = R.string.errcode_cancel;
                        break;
                    default:
                        result = R.string.errcode_unknown;
                        break;
                }
                // result holds a string resource id, which makeText resolves into the text shown.
                Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }

        // Runs for every response type, including unknown ones.
        this.finish();
    }

}
