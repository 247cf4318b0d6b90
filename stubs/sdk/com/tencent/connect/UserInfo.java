/*
 * Stand-in for the Tencent QQ SDK's com.tencent.connect.UserInfo: not the vendor's code; written
 * from the app's calls (QQLoginManager: new UserInfo(Context, QQToken), getUserInfo(IUiListener)).
 * No QQ server is asked: getUserInfo answers with a stand-in profile
 * {ret, nickname, figureurl_qq_2, gender}. The avatar URL comes from the setting
 * cartoon.qq.figureurl (a system property; empty by default).
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

public class UserInfo {
    public static final String STANDIN_NICKNAME = "QQ用户";
    public static final String STANDIN_GENDER = "男";

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        JSONObject profile = new JSONObject();
        try {
            profile.put("ret", 0);
            profile.put("nickname", STANDIN_NICKNAME);
            profile.put("figureurl_qq_2", System.getProperty("cartoon.qq.figureurl", ""));
            profile.put("gender", STANDIN_GENDER);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Tencent.answer(listener, profile);
    }
}
