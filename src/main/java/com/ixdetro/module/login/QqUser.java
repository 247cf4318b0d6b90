package com.ixdetro.module.login;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subset of the QQ profile fields read from a user info response.
 */
public class QqUser {
    /**
     * 用户头像
     */
    public String figureurl_qq_1;
    public String figureurl_qq_2;
    /**
     * 用户性别
     */
    public String gender;
    /**
     * 昵称
     */
    public String nickname;

    /**
     * 解析
     *
     * @param json
     * @return
     */
    public static QqUser parse(String json) {
        // Returns null when the text is not valid JSON.
        QqUser user = null;

        try {
            JSONObject jsonObject = new JSONObject(json);
            user = parse(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return user;
    }

    /**
     * 解析
     *
     * @param jsonObject
     * @return
     */
    public static QqUser parse(JSONObject jsonObject) {
        QqUser user;
        if (jsonObject == null) {
            user = null;
        } else {
            // optString gives an empty string for a missing key, so fields are never null on a
            // parsed user.
            user = new QqUser();
            user.figureurl_qq_1 = jsonObject.optString("figureurl_qq_1");
            user.figureurl_qq_2 = jsonObject.optString("figureurl_qq_2");
            user.nickname = jsonObject.optString("nickname");
            user.gender = jsonObject.optString("gender");
        }
        return user;
    }
}
