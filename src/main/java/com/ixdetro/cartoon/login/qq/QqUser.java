/*
 * Copies four keys of a QQ user-info JSON reply into same-named public fields; the String form
 * returns null when the text is not valid JSON.
 */
package com.ixdetro.cartoon.login.qq;

import org.json.JSONException;
import org.json.JSONObject;

public class QqUser {

	public String figureurl_qq_1;
	public String figureurl_qq_2;
	public String nickname;
	public String gender;

	public static QqUser parse(String json) {
		QqUser user = null;
		try {
			JSONObject object = new JSONObject(json);
			user = parse(object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}

	public static QqUser parse(JSONObject json) {
		if (null == json) {
			return null;
		}
		QqUser user = new QqUser();

		// optString yields an empty string for a missing key, so the fields are never null after a
		// parse.
		user.figureurl_qq_1 = json.optString("figureurl_qq_1");
		user.figureurl_qq_2 = json.optString("figureurl_qq_2");
		user.nickname = json.optString("nickname");
		user.gender = json.optString("gender");
		return user;
	}

}
