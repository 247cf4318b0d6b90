package com.ixdetro.module.login;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.dialog.CustomAlertDialog;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.util.NetUtil;
import com.ixdetro.task.AsyncTaskNew;

import org.json.JSONObject;

/**
 * Exchanges a WeChat auth code for an access token and openid, then fetches the WeChat user info
 * while a loading dialog is shown. The user info, with token and expires added, goes to the
 * OnLoginListener.
 */
public class WxLoginTask extends AsyncTaskNew<Void, Void, String> {
    private static final String tag = WxLoginTask.class.getSimpleName();
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
    private static final String WX_ACCESS_TOKEN = "sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
    private static final String WX_USER_INFO = "sns/userinfo?access_token=%s&openid=%s";
    /**
     * Error id for no reply or a reply that is not JSON; a WeChat error reply gives its errcode
     * instead.
     */
    private static final int ERROR_NO_RESPONSE = -1;

    private Context mContext;
    private String mCode;
    private CustomAlertDialog mDialog;
    private OnLoginListener mListener;
    private int mErrorId;

    public interface OnLoginListener {
        void onSuccessed(String userinfo);

        void onFailed(int errorId);
    }

    public static void invokeLogin(Context context, String code, OnLoginListener listener) {
        WxLoginTask task = new WxLoginTask(context, code);
        task.mListener = listener;
        task.execute();
    }

    private WxLoginTask(Context context, String code) {
        mContext = context;
        mCode = code;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
                mContext);
        builder.setIsLoadingDialog(true);
        builder.setMessage(R.string.user_login_get_userinfo_ing);
        builder.setCancelable(true);
        builder.setCancelWithTouchOutside(false);
        mDialog = builder.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        // The host is read on each login so it can be pointed elsewhere while the app runs.
        String host = System.getProperty("cartoon.wx.api", "https://api.weixin.qq.com/");
        try {
            String tokenResult = NetUtil.requestData(mContext,
                    host + String.format(WX_ACCESS_TOKEN, WX_APP_ID, WX_APP_SECRET, mCode));
            if (TextUtils.isEmpty(tokenResult)) {
                mErrorId = ERROR_NO_RESPONSE;
                return null;
            }
            JSONObject tokenJo = new JSONObject(tokenResult);
            String token = tokenJo.optString("access_token");
            if (TextUtils.isEmpty(token)) {
                mErrorId = tokenJo.optInt("errcode", ERROR_NO_RESPONSE);
                return null;
            }
            String expires = tokenJo.optString("expires_in");
            String openid = tokenJo.optString("openid");

            String userResult = NetUtil.requestData(mContext,
                    host + String.format(WX_USER_INFO, token, openid));
            LogUtil.i(tag, "wx userinfo received = " + !TextUtils.isEmpty(userResult));
            if (TextUtils.isEmpty(userResult)) {
                mErrorId = ERROR_NO_RESPONSE;
                return null;
            }
            JSONObject userJo = new JSONObject(userResult);
            if (userJo.has("errcode")) {
                mErrorId = userJo.optInt("errcode", ERROR_NO_RESPONSE);
                return null;
            }
            // Same keys as the Weibo and QQ user info, which LoginActivity reads.
            userJo.put("token", token);
            userJo.put("expires", expires);
            return userJo.toString();
        } catch (Exception e) {
            e.printStackTrace();
            mErrorId = ERROR_NO_RESPONSE;
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();

        if (mListener == null)
            return;
        if (TextUtils.isEmpty(result)) {
            mListener.onFailed(mErrorId);
        } else {
            mListener.onSuccessed(result);
        }
    }
}
