/*
 * Shows a login screen that offers WeChat, QQ and Weibo sign-in. Each click starts the matching
 * SDK flow, turns the returned user-info JSON into RequestParams, and hands them to login(), which
 * posts them to the login URL. login() shows a cancellable loading dialog and shares the
 * mCancelLogin flag with its Volley listener, so a reply that arrives after the user cancels is
 * dropped. On a parsed UserBean it stores the session header, records the login, sets
 * LOGIN_RESULT_SUCCESS, finishes and opens MainActivity. onActivityResult hands SDK activity
 * results back to the Weibo SSO handler and to Tencent so their flows can complete.
 */
package com.ixdetro.cartoon.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.UrlUtil;
import com.ixdetro.cartoon.dialog.CustomAlertDialog;
import com.ixdetro.cartoon.mananger.JSONParseManager;
import com.ixdetro.cartoon.mananger.UserLoginManager;
import com.ixdetro.cartoon.model.UserBean;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.util.ToastUtil;
import com.ixdetro.cartoon.view.common.GeneralActivity;
import com.ixdetro.cartoon.view.common.MainActivity;
import com.ixdetro.cartoon.view.common.login.LoginView;
import com.ixdetro.module.login.QQAuthListener;
import com.ixdetro.module.login.QQLoginManager;
import com.ixdetro.module.login.WeiboAuthListener;
import com.ixdetro.module.login.WeiboLoginManager;
import com.ixdetro.module.login.WxLoginManager;
import com.ixdetro.module.login.WxLoginTask;
import com.ixdetro.module.login.weibo.WeiBoUtil;
import com.ixdetro.volley.IVolleyListener;
import com.ixdetro.volley.RequestParams;
import com.ixdetro.volley.VolleyManager;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

import java.util.Map;

public class LoginActivity extends GeneralActivity implements LoginView.OnItemClickListener {

    /**
     * The context must be an Activity, because it is cast to one to apply the fade; the transition
     * is set right after startActivity so it applies to this launch.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Starts for result, so the caller's onActivityResult receives LOGIN_RESULT_SUCCESS when a
     * login completes here.
     */
    public static void launch(Activity activityForResult, int requestCode) {
        Intent intent = new Intent(activityForResult, LoginActivity.class);
        activityForResult.startActivityForResult(intent, requestCode);
        activityForResult.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    private static final String tag = "LoginActivity";

    private static final String LOGIN_TYPE_QQ = "qq";

    private static final String LOGIN_TYPE_WEIBO = "weibo";

    private static final String LOGIN_TYPE_WX = "weixin";

    private LoginView mLoginView;

    public static final int LOGIN_REQUEST = 1001;

    /**
     * Result code set just before finish on a successful server login; callers compare resultCode
     * against it.
     */
    public static final int LOGIN_RESULT_SUCCESS = 1002;

    /**
     * Set true when the user taps cancel on the loading dialog; both response callbacks check it
     * so a late server reply neither toasts nor logs the user in. Reset to false at the start of
     * each login().
     */
    private boolean mCancelLogin;

    /**
     * Loading dialog of the current login() attempt; the listener's onFinish dismisses it if it is
     * still showing.
     */
    private CustomAlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window features requested after
        // content is added; the transparent background lets the layout show over the previous
        // screen.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.login_activity);
        initView();
        // Prepares Weibo login with this activity once per creation, before any click can start a
        // Weibo login.
        WeiboLoginManager.initLogin(this);
    }

    private void initView() {
        // The activity registers itself as the view's listener, so onWxClick, onQQClick and
        // onWeiboClick are driven by taps in LoginView.
        mLoginView = findViewById(R.id.login_view);
        mLoginView.setOnItemClickListener(this);
    }

    /**
     * Applies the same fade used by launch, so closing mirrors opening; the back key and a
     * successful login both go through here.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Posts the OAuth-derived params to the user login endpoint. Null params skip both the dialog
     * and the request and only show the OAuth failure toast.
     */
    private void login(final RequestParams params) {
        if (params == null) {
            ToastUtil.showToast(this, R.string.user_login_oauth_failed);
            return;
        }
        // Reset before each attempt so a cancel from an earlier attempt does not suppress this
        // one's reply.
        mCancelLogin = false;
        params.printParams();
        final CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
        builder.setIsLoadingDialog(true);
        builder.setMessage(R.string.user_login_ing);
        // Touching outside will not dismiss the dialog, so cancelling goes through the button
        // below, which sets mCancelLogin.
        builder.setCancelWithTouchOutside(false);
        // Labelled as the positive button but acts as cancel: it only dismisses and sets the flag;
        // the HTTP request still runs and its reply is dropped by the mCancelLogin checks.
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mCancelLogin = true;
                ToastUtil.showToast(LoginActivity.this, R.string.cancel);
            }
        });
        mDialog = builder.show();

        IVolleyListener listener = new IVolleyListener() {
            @Override
            public void onFinish() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, NetworkResponse networkResponse) {
                // A cancelled attempt stays silent on errors as well.
                if (mCancelLogin) {
                    return;
                }
                ToastUtil.showToast(LoginActivity.this, R.string.login_fail);
            }

            @Override
            public void onResponse(String response, NetworkResponse networkResponse) {
                if (mCancelLogin) {
                    return;
                }
                // When JSONParseManager judges the reply failed, this listener stops without a
                // toast of its own; it is given the activity, so any feedback for that case is
                // left to it.
                if (JSONParseManager.responseIsFailed(LoginActivity.this, response)) {
                    return;
                }
                try {
                    // A null result or any exception while parsing ends in the same login_fail
                    // toast via the branch below or the catch.
                    UserBean userBean = UserBean.parseJson(response);
                    if (userBean == null) {
                        ToastUtil.showToast(LoginActivity.this, R.string.login_fail);
                    } else {
                        ToastUtil.showToast(LoginActivity.this, R.string.login_success);

                        Map<String, String> headers = networkResponse.headers;
                        // The session id comes from the X-Transmission-Session-Id response header,
                        // not the body; it may be null, and only whether it exists is logged,
                        // never its value.
                        String session = headers.get("X-Transmission-Session-Id");
                        LogUtil.i(tag, "session received = " + (session != null));

                        // The session is installed for later Volley requests before the login is
                        // recorded, so requests made after login carry it.
                        VolleyManager.setSession(session);
                        UserLoginManager.loginSuccess(LoginActivity.this, session, userBean);

                        // setResult must precede finish for the caller to receive it; MainActivity
                        // is then started with this activity as context.
                        setResult(LOGIN_RESULT_SUCCESS);
                        finish();
                        MainActivity.launch(LoginActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(LoginActivity.this, R.string.login_fail);
                }
            }
        };
        VolleyManager.post(UrlUtil.getUserLogin(), params, listener);
    }

    @Override
    public void onWxClick(final View view) {
        ToastUtil.showToast(this, R.string.login_launch_ing);
        WxLoginManager.loginWX(this, new WxLoginTask.OnLoginListener() {

            @Override
            public void onSuccessed(String userinfo) {
                LogUtil.i(tag, "onSuccessed wx userInfo received");
                try {
                    login(createLoginParams(userinfo));
                    // login() only starts an asynchronous request, so login way 1 is stored before
                    // the server answers, even if the server later rejects the login.
                    LoginView.saveLoginWay(view.getContext(), 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(view.getContext(), R.string.user_login_oauth_failed);
                }
            }

            @Override
            public void onFailed(int errorId) {
                LogUtil.i(tag, "onSuccessed userInfo = " + errorId);
                // Appends the numeric error id to the failure text so it reaches the user.
                String msg = view.getContext().getResources().getString(R.string.user_login_oauth_failed) + " " + errorId;
                ToastUtil.showToast(view.getContext(), msg);
            }

            // Maps WeChat fields to the server's names: openid to open_id, headimgurl to avatar,
            // sex to gender. optString turns missing keys into empty strings, the raw JSON is also
            // sent as key, and invalid JSON throws JSONException for the caller to catch.
            private RequestParams createLoginParams(String userinfo) throws Exception {
                JSONObject wxjo = new JSONObject(userinfo);
                RequestParams params = new RequestParams();
                params.put("auth", "weixin");
                params.put("open_id", wxjo.optString("openid"));
                params.put("nickname", wxjo.optString("nickname"));
                params.put("avatar", wxjo.optString("headimgurl"));
                params.put("gender", wxjo.optString("sex"));
                params.put("token", wxjo.optString("token"));
                params.put("expires", "" + wxjo.optString("expires"));
                params.put("key", userinfo);
                return params;
            }
        });
    }

    @Override
    public void onQQClick(final View view) {
        ToastUtil.showToast(this, R.string.login_launch_ing);
        QQLoginManager.login(this, new QQAuthListener() {
            @Override
            public void onError() {
                ToastUtil.showToast(view.getContext(), R.string.user_login_oauth_failed);
            }

            @Override
            public void onCancel() {
                ToastUtil.showToast(view.getContext(), R.string.cancel);
            }

            @Override
            public void onUserInfoSuccessed(String userinfo) {
                LogUtil.i(tag, "onSuccessed qq userInfo received");
                try {
                    login(createLoginParams(userinfo));
                    LoginView.saveLoginWay(view.getContext(), 2);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(view.getContext(), R.string.user_login_oauth_failed);
                }
            }

            @Override
            public void onUserInfoFailed() {
                ToastUtil.showToast(view.getContext(), R.string.user_login_get_userinfo_error);
            }

            // QQ mapping uses figureurl_qq_2 as the avatar and passes gender through as given;
            // missing keys become empty strings.
            private RequestParams createLoginParams(String userinfo) throws Exception {
                JSONObject qjo = new JSONObject(userinfo);
                RequestParams params = new RequestParams();
                params.put("auth", "qq");
                params.put("open_id", qjo.optString("openid"));
                params.put("nickname", qjo.optString("nickname"));
                params.put("avatar", qjo.optString("figureurl_qq_2"));
                params.put("gender", qjo.optString("gender"));
                params.put("token", qjo.optString("token"));
                params.put("expires", "" + qjo.optString("expires"));
                params.put("key", userinfo);
                return params;
            }
        });
    }

    @Override
    public void onWeiboClick(final View view) {
        ToastUtil.showToast(this, R.string.login_launch_ing);
        WeiboLoginManager.login(this, new WeiboAuthListener() {
            @Override
            public void onError() {
                ToastUtil.showToast(view.getContext(), R.string.user_login_oauth_failed);
            }

            @Override
            public void onCancel() {
                ToastUtil.showToast(view.getContext(), R.string.cancel);
            }

            @Override
            public void onUserInfoSuccessed(String userinfo) {
                LogUtil.i(tag, "userinfo weibo received");
                try {
                    login(createLoginParams(userinfo));
                    LoginView.saveLoginWay(view.getContext(), 3);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(view.getContext(), R.string.user_login_oauth_failed);
                }
            }

            @Override
            public void onUserInfoFailed() {
                ToastUtil.showToast(view.getContext(), R.string.user_login_get_userinfo_error);
            }

            // Weibo mapping uses idstr for open_id, name for nickname and avatar_large for avatar.
            private RequestParams createLoginParams(String userinfo) throws Exception {
                JSONObject wbjo = new JSONObject(userinfo);
                RequestParams params = new RequestParams();
                params.put("auth", "weibo");
                params.put("open_id", wbjo.optString("idstr"));
                params.put("nickname", wbjo.optString("name"));
                params.put("avatar", wbjo.optString("avatar_large"));
                params.put("gender", wbjo.optString("gender"));
                params.put("token", wbjo.optString("token"));
                params.put("expires", "" + wbjo.optString("expires"));
                params.put("key", userinfo);
                return params;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i(this, "requestCode = " + requestCode + " resultCode = " + resultCode + " data = " + data);
        // Weibo handling needs both an existing SSO handler and non-null data; otherwise it is
        // skipped.
        if (WeiBoUtil.getInstance().getWeiBoSsoHandler() != null && data != null) {
            LogUtil.i("HomeActivity", "reget SSO");
            WeiboLoginManager.getSSO().authorizeCallBack(requestCode, resultCode, data);
        }

        //QQ login request
        if (requestCode == 11101) {
            // Without a stored QQ listener Tencent has nowhere to deliver the result, so it is
            // logged and the method returns.
            if (QQLoginManager.getListener() == null) {
                LogUtil.e(tag, "qq login listener is null");
                return;
            }
            Tencent.onActivityResultData(requestCode, resultCode, data,
                    QQLoginManager.getListener());
        }
        //QQ api request with login result
        if (requestCode == 10100) {
            // Only resultCode 10101 is handed on for this request; any other result code is
            // ignored.
            if (resultCode == 10101) {
                if (QQLoginManager.getListener() == null) {
                    LogUtil.e(tag, "qq login listener is null");
                } else {
                    Tencent.handleResultData(data, QQLoginManager.getListener());
                }
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
