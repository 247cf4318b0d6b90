/*
 * Base class for episode-like items. It reads the name and snum, then parses "play_url" into
 * PlayFromBean sources, stamping each one with this item's id and name so the player can trace a
 * source back to it. FanjuBean and FanwaiBean build on it.
 */
package com.ixdetro.cartoon.model;

import com.ixdetro.cartoon.mananger.JSONParseManager;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FanBean extends ItemBean {
	private static final String tag = "FanBean";
	private static final long serialVersionUID = -8650190978627492888L;
	public String name;
	public String containerId;
	public String albumId;
	public String snum;

	public ArrayList<PlayFromBean> playList = new ArrayList<PlayFromBean>();

	@Override
	public void parseJson(JSONObject json) throws Exception {
		super.parseJson(json);
		name = json.optString("name");
		snum = json.optString("snum");
		parsePlaylist(json);
	}

	private void parsePlaylist(JSONObject json) {
		JSONArray jsonPlayArray = json.optJSONArray("play_url");
		if (jsonPlayArray != null) {
			// A missing "play_url" leaves playList as it was; repeated parseJson calls append to
			// the same list.
			List<PlayFromBean> playFromBeans = JSONParseManager.get(
					PlayFromBean.class, jsonPlayArray);
			
			LogUtil.i(tag, "parsePlaylist list size = " + (playFromBeans == null ? "null" : playFromBeans.size()));
			
			if (!Util.listIsEmpty(playFromBeans))
				playList.addAll(playFromBeans);
			// Runs over the whole list after the add, so both ids come from this.id as
			// super.parseJson left it, and videoName comes from the name just read.
			for (PlayFromBean pfb : playList) {
				pfb.id = this.id;
				pfb.parentId = this.id;
				pfb.videoName = this.name;
			}
		}
	}
}
