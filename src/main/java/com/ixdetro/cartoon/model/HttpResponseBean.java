/*
 * Holds the status "code" and "msg" that come back in a server reply. The static parseJson hands
 * the raw string to JSONParseManager to build the bean.
 */
package com.ixdetro.cartoon.model;

import com.ixdetro.cartoon.mananger.JSONParseManager;

import org.json.JSONObject;

public class HttpResponseBean extends ItemBean {
    public int code;
    public String msg;

    @Override
    public void parseJson(JSONObject jsonObject) throws Exception {
        super.parseJson(jsonObject);
        // A reply with no "code" key gets -1, so it can be told apart from a real code of 0, which
        // optInt would also give for a missing key.
        if (jsonObject.has("code"))
            code = jsonObject.optInt("code");
        else
            code = -1;
        msg = jsonObject.optString("msg");
    }
    public static HttpResponseBean parseJson(String response){
       return JSONParseManager.getHttpResponse(HttpResponseBean.class,response);
    }
}
