/*
 * Holds one ringtone entry read from JSON. parseJson converts the size to bytes. isSelected,
 * isPlaying and the percent fields are not set by the parser and keep their defaults until other
 * code changes them.
 */
package com.ixdetro.cartoon.model;

import org.json.JSONObject;

public class RtBean extends ItemBean {
    private static final long serialVersionUID = 4521611358733480579L;


    public String name;
    public long duration;
    public long size;
    public int maxPercent;
    public int playPercent;
    public String cover;
    public String author;
    public String ringURL;
    public boolean isSelected;
    public String isCopyRight;
    public String format;
    public boolean isAdult;
    public String desc;

    public boolean isPlaying;

    @Override
    public void parseJson(JSONObject jsonObject) throws Exception {
        super.parseJson(jsonObject);
        id = jsonObject.optString("_id");
        name = jsonObject.optString("name");
        // The JSON key is "during". A missing key gives 0.
        duration = jsonObject.optInt("during");
        // The JSON value is in megabytes: 1.5 becomes 1572864 bytes. A missing value gives NaN,
        // and the cast turns NaN into 0.
        size = (long) (jsonObject.optDouble("size") * 1024 * 1024);
        isCopyRight = jsonObject.optString("cr");
        ringURL = jsonObject.optString("url");
        format = jsonObject.optString("format");
        cover = jsonObject.optString("cover");
        isAdult = jsonObject.optBoolean("xr");
        desc = jsonObject.optString("desc");
    }
}
