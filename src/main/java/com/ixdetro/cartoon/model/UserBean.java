/*
 * Holds a user profile read from JSON. The instance parseJson fills the fields from a user object.
 * The static parseJson unwraps a full reply string first.
 */
package com.ixdetro.cartoon.model;

import org.json.JSONObject;

public class UserBean extends ItemBean {
    private static final long serialVersionUID = 3131763787827908811L;

    public String name;
    public String avatar;
    public String desc;
    public String email;
    public int score;
    public String gender;
    public String auth;
    public String number;

    public UserBean() {
    }

    @Override
    public void parseJson(JSONObject jsonObject) throws Exception {
        super.parseJson(jsonObject);
        id = jsonObject.optString("_id");
        // The display name comes from the "nickname" key.
        name = jsonObject.optString("nickname");
        gender = jsonObject.optString("gender");
        avatar = jsonObject.optString("avatar");
        desc = jsonObject.optString("desc");
        email = jsonObject.optString("email");
        score = jsonObject.optInt("score");
        auth = jsonObject.optString("auth");
        // The number is stored as text; a missing "snum" gives "0".
        number = jsonObject.optInt("snum") + "";
    }

    /**
     * The reply must have the shape {"res":{"user":{...}}}; the inner user object is handed to the
     * instance parser.
     */
    public static UserBean parseJson(String jsonString) throws Exception {
        JSONObject jsonObject = new JSONObject(jsonString);
        UserBean user = new UserBean();
        JSONObject userJson = jsonObject.optJSONObject("res").optJSONObject("user");
        user.parseJson(userJson);
        return user;
    }
}
