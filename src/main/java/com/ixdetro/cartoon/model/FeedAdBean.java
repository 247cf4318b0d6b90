/*
 * Holds a feed advertisement: the ad type constants, plus text and address fields that start with
 * fixed defaults. parseJson reads nothing of its own, so every parsed instance keeps those
 * defaults unless a caller sets the public fields.
 */
package com.ixdetro.cartoon.model;

import org.json.JSONObject;

public class FeedAdBean extends ItemBean {
	private static final long serialVersionUID = -8910531864412377804L;
	
	public static final int AD_TYPE_APK = 1;
	public static final int AD_TYPE_WEB = 2;
	public static final int AD_TYPE_DISPLAY = 3;
	
	public String adTip = "甩卖";
	public String adContent = "钢 手办 促销， 只要998，998， 你没有听错，真的只要998.每人限购1件。好了，现在要公布价格了。9.98";
	public String adBuyTitle = "不剁手";
	public String adURL = "http://social.example/u/1000000000?from=feed&loc=nickname";
	public String targetURL = "http://downloads.example/apk/app-release.apk";
	/**
	 * adType defaults to AD_TYPE_APK; the other two constants are never assigned here.
	 */
	public int adType = AD_TYPE_APK;

	@Override
	public void parseJson(JSONObject json) throws Exception {
		super.parseJson(json);
	}
}
