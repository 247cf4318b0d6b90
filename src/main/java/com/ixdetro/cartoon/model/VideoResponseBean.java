/*
 * Holds the "_id" and "url" read from a video reply.
 */
package com.ixdetro.cartoon.model;

import org.json.JSONObject;

public class VideoResponseBean extends ItemBean {
    public String url;

    @Override
    public void parseJson(JSONObject jsonObject) throws Exception {
        super.parseJson(jsonObject);
        id = jsonObject.optString("_id");
        url = jsonObject.optString("url");
    }
}
