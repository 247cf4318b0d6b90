/*
 * Starts WeChat login through the WeChat SDK. loginWX checks that WeChat is installed, puts a
 * fresh WxAuthListener into WXEntryActivity.sAuthListener, and then sends a SendAuth request. The
 * answer later reaches that listener from WXEntryActivity.onResp. On success the returned code
 * goes to WxLoginTask.invokeLogin with the caller's OnLoginListener, while cancel and denial only
 * show a toast.
 */
package com.ixdetro.module.login;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.login.LoginUtil;
import com.ixdetro.cartoon.util.ToastUtil;
import com.ixdetro.cartoon.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WxLoginManager {
    private static final String tag = WxLoginManager.class.getSimpleName();

    /**
     * Holds the latest listener, the same object that is placed in WXEntryActivity.sAuthListener.
     */
    private WxAuthListener mAuthListener;

    private IWXAPI mWxApi;

    /**
     * Created and registered once, with the application context, and reused afterwards.
     */
    private IWXAPI getWXAPI(Context context) {
        if (mWxApi == null) {
            mWxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), "YOUR_WX_APP_ID");
            mWxApi.registerApp("YOUR_WX_APP_ID");
        }
        return mWxApi;
    }

    public static void loginWX(Context context, final WxLoginTask.OnLoginListener listener) {
        IWXAPI wxapi = getInstance().getWXAPI(context);
        // Without WeChat only a toast is shown; no listener is set and no request is sent.
        if (!wxapi.isWXAppInstalled()) {
            Toast.makeText(context, "本地无微信！", Toast.LENGTH_LONG).show();
        } else {
            // Set before sendReq, so the listener is already in place when the response reaches
            // WXEntryActivity.
            WXEntryActivity.sAuthListener = getInstance().getAuthListener(context, listener);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "cartoon_login";
            getInstance().getWXAPI(context).sendReq(req);
        }
    }

    /**
     * 单例
     *
     * @return
     */
    private static WxLoginManager getInstance() {
        return WxLoginManagerHolder.sInstance;
    }

    private WxLoginManager() {
    }


    /**
     * A new listener for each login, so the response reaches the login screen and OnLoginListener
     * of this call.
     */
    private WxAuthListener getAuthListener(final Context context, final WxLoginTask.OnLoginListener listener) {
        mAuthListener = new WxAuthListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void success(SendAuth.Resp resp) {

                if (LoginUtil.loginIsFinishing(context))
                    return;

                // A missing response or empty code counts as an OAuth failure; only a non-empty
                // code goes on to WxLoginTask.
                if (resp == null || TextUtils.isEmpty(resp.code)) {
                    ToastUtil.showToast(context,
                            R.string.user_login_oauth_failed);
                } else {
                    WxLoginTask.invokeLogin(context,
                            resp.code, listener);
                }
            }

            @Override
            public void cancel(SendAuth.Resp resp) {
                // Cancel and denial only show a toast; the caller's OnLoginListener is not called
                // on these paths.
                ToastUtil.showToast(context, R.string.cancel);
            }

            @Override
            public void denied(SendAuth.Resp resp) {
                ToastUtil.showToast(context,
                        R.string.user_login_oauth_failed);
            }
        };
        return mAuthListener;
    }

    /**
     * 创建一个静态类持有该实例
     */
    private static class WxLoginManagerHolder {
        public static final WxLoginManager sInstance = new WxLoginManager();
    }
}
