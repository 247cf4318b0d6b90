/*
 * Drives QQ login through the Tencent SDK and ends in a QQAuthListener callback. login builds an
 * IUiListener, stores it in the singleton and starts tencent.login. On completion the stored
 * listener is cleared, the returned token and openid are applied to the Tencent instance and saved
 * to preferences, and a second request fetches the user's profile. The profile JSON gets openid,
 * token and expires added before it reaches onUserInfoSuccessed. getListener exposes the pending
 * IUiListener so other code can hand the SDK's result to it.
 */
package com.ixdetro.module.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.util.PrefUtil;
import com.ixdetro.cartoon.util.TencentUtils;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQLoginManager {
    private static String tag = QQLoginManager.class.getSimpleName();
    /**
     * At most one pending listener exists, shared by all callers through the singleton.
     */
    private IUiListener mListener;

    /**
     * Returns the listener registered by the most recent login call, or null if no login waits for
     * its answer.
     */
    public static IUiListener getListener() {
        return getInstance().getIUiListener();
    }

    /**
     * QQ授权登录
     *
     * @param activity
     */
    public static void login(final Activity activity,
                             final QQAuthListener listener) {
        TencentUtils utils = TencentUtils.getInstance();
        // Both setup failures are reported as onError with no reason, and they return before any
        // listener is stored.
        if (utils == null) {
            if (listener != null)
                listener.onError();
            return;
        }

        Tencent tencent = utils.getTencent(activity);
        if (tencent == null) {
            if (listener != null)
                listener.onError();
            return;
        }

        IUiListener qqListener = new IUiListener() {
            @Override
            public void onError(UiError e) {
                getInstance().setIUiListener(null);
                if (listener != null)
                    listener.onError();
            }

            @Override
            public void onComplete(Object response) {
                // Cleared before the profile fetch, so getListener no longer returns this finished
                // login.
                getInstance().setIUiListener(null);
                getInstance().getUserInfo(activity, response, listener);
            }

            @Override
            public void onCancel() {
                getInstance().setIUiListener(null);
                if (listener != null)
                    listener.onCancel();
            }
        };

        // Stored before login starts and replaces any earlier listener, so getListener only
        // reaches the latest login; dropped once that login answers.
        getInstance().setIUiListener(qqListener);
        // The scope string lists the permissions requested from the user in the authorization.
        tencent.login(
                activity,
                "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,upload_photo,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo",
                qqListener);
    }

    private void getUserInfo(final Context context, Object response,
                             final QQAuthListener listener) {
        if (response == null) {
            if (listener != null)
                listener.onError();
            LogUtil.e(tag, "返回为空,登录失败");
            return;
        }

        // Cast assumes the SDK delivers a JSONObject; an empty object counts as a failed login.
        JSONObject jsonResponse = (JSONObject) response;
        if (jsonResponse != null && jsonResponse.length() == 0) {
            if (listener != null)
                listener.onError();
            return;
        }

        // Must run before getQQToken below, since this is what puts the new token and openid into
        // the Tencent instance that the token is read from.
        initOpenidAndToken(context, jsonResponse);

        final QQToken qqToken = TencentUtils.getInstance().getTencent(context)
                .getQQToken();
        UserInfo info = new UserInfo(context, qqToken);
        info.getUserInfo(new IUiListener() {
            @Override
            public void onError(UiError e) {
                if (listener != null)
                    listener.onError();
            }

            @Override
            public void onComplete(Object response) {
                if (response == null) {
                    if (listener != null)
                        listener.onError();
                } else {
                    if (listener != null) {
                        JSONObject jo = null;
                        try {
                            // Rebuilt from the response text so fields can be added; e.g.
                            // {"nickname":"a"} becomes
                            // {"nickname":"a","openid":...,"token":...,"expires":"..."}. If
                            // parsing fails, jo stays null and the raw text is sent; if a later
                            // put fails, the partly extended object is sent.
                            jo = new JSONObject(response.toString());
                            jo.put("openid", qqToken.getOpenId());
                            jo.put("token", qqToken.getAccessToken());
                            // Appending "" turns the expiry number into a string.
                            jo.put("expires", qqToken.getExpireTimeInSecond()
                                    + "");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        String userinfo = null;
                        if (jo == null) {
                            userinfo = response.toString();
                        } else {
                            userinfo = jo.toString();
                        }

                        // Only an empty string leads to onError here; any other text, extended or
                        // raw, goes to onUserInfoSuccessed.
                        if (TextUtils.isEmpty(userinfo))
                            listener.onError();
                        else
                            listener.onUserInfoSuccessed(userinfo);
                    }
                }
            }

            @Override
            public void onCancel() {
                if (listener != null)
                    listener.onCancel();
            }
        });
    }

    /**
     * 单例
     *
     * @return
     */
    private static QQLoginManager getInstance() {
        // Holder idiom: the instance is created when QQLoginManagerHolder is first loaded, which
        // happens on the first getInstance call.
        return QQLoginManagerHolder.sInstance;
    }

    private QQLoginManager() {
    }

    /**
     * 保存腾讯的授权回调
     *
     * @param listener
     */
    private void setIUiListener(IUiListener listener) {
        mListener = listener;
    }

    /**
     * 得到腾讯的授权回调
     *
     * @return
     */
    private IUiListener getIUiListener() {
        return mListener;
    }

    /**
     * 保存QQ的token
     *
     * @param jsonObject
     * @param context
     */
    public void initOpenidAndToken(Context context, JSONObject jsonObject) {
        try {
            // getString throws when a key is missing, and the catch swallows it, so nothing is
            // applied or saved unless all three keys exist.
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            // All three values must also be non-empty; otherwise the Tencent instance and
            // preferences keep their previous values.
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                TencentUtils.getInstance().getTencent(context)
                        .setAccessToken(token, expires);
                TencentUtils.getInstance().getTencent(context).setOpenId(openId);
                setQqToken(context, token, expires, openId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setQqToken(Context context, String token, String expires,
                            String openId) {
        // Stored under fixed preference keys, so each successful login overwrites the previous
        // values.
        PrefUtil.putString(context, "qq_token", token);
        PrefUtil.putString(context, "qq_expires", expires);
        PrefUtil.putString(context, "qq_openid", openId);
    }

    /**
     * 创建一个静态类持有该实例
     */
    private static class QQLoginManagerHolder {
        public static final QQLoginManager sInstance = new QQLoginManager();
    }
}
