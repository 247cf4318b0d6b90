/*
 * Holds the reply to a feed distribution request: a token, the feed id, and the file keys in the
 * order the server listed them.
 */
package com.ixdetro.cartoon.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class DistributeFeedRespBean extends ItemBean {

	private static final long serialVersionUID = 5545315162554440180L;

	public String token, feedId;
	public String[] fileKeys;

	@Override
	public void parseJson(JSONObject json) throws Exception {
		super.parseJson(json);
		token = json.optString("token");
		feedId = json.optString("feed_id");
		JSONArray fileKeyArray = json.optJSONArray("filekey");
		// fileKeys stays null when "filekey" is missing; otherwise it has exactly as many slots as
		// the array, and entries without a value become "".
		if (fileKeyArray != null) {
			fileKeys = new String[fileKeyArray.length()];
			for (int i = 0; i < fileKeyArray.length(); ++i) {
				fileKeys[i] = fileKeyArray.optString(i);
			}
		}

	}
}
