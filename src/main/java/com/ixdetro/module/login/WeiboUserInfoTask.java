/*
 * Fetches the Weibo user profile for a login and hands it to a WeiboAuthListener. onPreExecute
 * shows a loading dialog, doInBackground requests the prepared URL through NetUtil, and
 * onPostExecute closes the dialog and reports the result. On success the profile JSON gets the
 * access token and its expiry time added before it is passed on.
 */
package com.ixdetro.module.login;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.dialog.CustomAlertDialog;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.util.NetUtil;
import com.ixdetro.cartoon.util.ToastUtil;
import com.ixdetro.task.AsyncTaskNew;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.json.JSONObject;

public class WeiboUserInfoTask extends AsyncTaskNew<Void, Void, String> {
    private static final String tag = WeiboUserInfoTask.class.getSimpleName();
    private Context mContext;
    private String mRequestURL;
    private CustomAlertDialog mDialog;
    private String mToken;
    private WeiboAuthListener mListener;
    private Oauth2AccessToken mAccessToken;
    private String mUid;

    /**
     * The listener is not a constructor argument; setWeiboAuthListener must be called before
     * execute, or the result only shows the error toast or nothing.
     */
    WeiboUserInfoTask(Context context, String requestURL, String uid, String accessToken, Oauth2AccessToken oauth2AccessToken) {
        mContext = context;
        mRequestURL = requestURL;
        mUid = uid;
        mToken = accessToken;
        mAccessToken = oauth2AccessToken;
    }

    public void setWeiboAuthListener(WeiboAuthListener listener) {
        mListener = listener;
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
        String result = NetUtil.requestData(mContext, mRequestURL);
        LogUtil.i(tag, "self get userinfo = " + result);
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The dialog is closed whatever the result, before any callback runs.
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();

        // A null or empty response shows a toast even when there is no listener, and then calls
        // onUserInfoFailed if one is set.
        if (TextUtils.isEmpty(result)) {
            ToastUtil.showToast(mContext, R.string.user_login_get_userinfo_error);
            if (mListener != null)
                mListener.onUserInfoFailed();
        } else if (mListener != null) {
            JSONObject jo = null;
            try {
                jo = new JSONObject(result);
                jo.put("token", mToken);
                // expires holds the token's getExpiresTime; if the response is not valid JSON, jo
                // stays null and onUserInfoFailed is called instead.
                jo.put("expires", mAccessToken.getExpiresTime());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (jo == null) {
                mListener.onUserInfoFailed();
            } else {
                String userinfo = jo.toString();
                // Falls back to the raw response text if the serialized object comes out empty.
                if (TextUtils.isEmpty(userinfo))
                    userinfo = result;

                mListener.onUserInfoSuccessed(userinfo);
            }
        }
    }
}
