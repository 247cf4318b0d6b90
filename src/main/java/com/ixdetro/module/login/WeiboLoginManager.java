/*
 * Weibo single sign-on login built on the Sina SDK. initLogin must run first, with an Activity, to
 * create the AuthInfo and SsoHandler; login only shows a toast while that handler is null. A
 * successful authorize returns a Bundle whose token, expiry and uid are checked through
 * Oauth2AccessToken. A valid session starts a WeiboUserInfoTask, which fetches the profile and
 * reports to the WeiboAuthListener. getSSO exposes the same handler to other code.
 */
package com.ixdetro.module.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.util.ToastUtil;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboLoginManager {
    private static final String tag = WeiboLoginManager.class.getSimpleName();
    /**
     * Both are set together by initWeibo and held by the singleton, so they stay bound to the
     * Activity passed in the last initLogin call.
     */
    private AuthInfo mWeiboAuth = null;
    private SsoHandler mWeiBoSsoHandler = null;
    /**
     * Appended to the API base; the first %s takes the uid and the second takes the token.
     */
    private static final String SINA_USER_SHOW = "2/users/show.json?uid=%s&access_token=%s";

    public static void initLogin(Activity activity) {
        getInstance().initWeibo(activity);
    }

    public static SsoHandler getSSO() {
        return getInstance().getSSOhandler();
    }

    public static void login(final Context context,
                             final WeiboAuthListener listener) {
        if (getInstance().getSSOhandler() == null) {
            ToastUtil.showToast(context, R.string.login_sina_not_support);
            return;
        }

        // Fully qualified to tell the SDK's listener type apart from this package's
        // WeiboAuthListener, which has the same simple name.
        com.sina.weibo.sdk.auth.WeiboAuthListener weiboAuthListener = new com.sina.weibo.sdk.auth.WeiboAuthListener() {
            @Override
            public void onWeiboException(WeiboException e) {
                LogUtil.i(tag, "onWeiboException = " + (e == null ? "null" : e.getMessage()));
                if (e != null)
                    e.printStackTrace();
                if (listener != null)
                    listener.onError();
            }

            @Override
            public void onComplete(Bundle bundle) {
                // Logs only the bundle's key names, not their values.
                LogUtil.i(tag, "onComplete bundle keys = " + (bundle == null ? "null" : bundle.keySet()));
                getInstance().complete(context, bundle, listener);
            }

            @Override
            public void onCancel() {
                LogUtil.i(tag, "onCancel");
                if (listener != null)
                    listener.onCancel();
            }
        };
        // The result of the SSO flow comes back through weiboAuthListener, which reports to the
        // caller's listener.
        getInstance().getSSOhandler().authorize(weiboAuthListener);
    }

    /**
     * 单例
     *
     * @return
     */
    private static WeiboLoginManager getInstance() {
        return WeiboLoginManagerHolder.sInstance;
    }


    private WeiboLoginManager() {

    }

    private void initWeibo(Activity activity) {
        mWeiboAuth = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY",
                "http://redirect.example",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mWeiBoSsoHandler = new SsoHandler(activity, mWeiboAuth);
    }

    public SsoHandler getSSOhandler() {
        return mWeiBoSsoHandler;
    }

    private void setSSOhandler(SsoHandler ssoHandler) {
        this.mWeiBoSsoHandler = ssoHandler;
    }

    private void complete(Context context, Bundle values,
                          WeiboAuthListener listener) {
        String token = values.getString("access_token");
        String expiresIn = values.getString("expires_in");
        String uid = values.getString("uid");

        Oauth2AccessToken accessToken = new Oauth2AccessToken(token, expiresIn);
        // When the session is not valid, onError is the only callback the caller gets.
        if (accessToken.isSessionValid()) {
            getUserInfo(context, token, accessToken, uid, listener);
        } else if (listener != null) {
            listener.onError();
        }
    }

    private void getUserInfo(Context context, String accessToken,
                             Oauth2AccessToken oauth2AccessToken, String uid,
                             WeiboAuthListener listener) {
        // The base comes from the system property cartoon.weibo.api, with the code's default
        // otherwise; e.g. uid 123 and token abc append 2/users/show.json?uid=123&access_token=abc
        // to that base.
        String requestURL = System.getProperty("cartoon.weibo.api", "https://api.weibo.com/") + String.format(SINA_USER_SHOW, uid, accessToken);
        LogUtil.i(tag, "self get userinfo uid = " + uid);
        WeiboUserInfoTask userInfoTask = new WeiboUserInfoTask(context, requestURL, uid, accessToken, oauth2AccessToken);
        userInfoTask.setWeiboAuthListener(listener);
        // execute returns before the task finishes, so the listener hears from the task later, not
        // from this method.
        userInfoTask.execute();
    }

    /**
     * 创建一个静态类持有该实例
     */
    private static class WeiboLoginManagerHolder {
        public static final WeiboLoginManager sInstance = new WeiboLoginManager();
    }
}
