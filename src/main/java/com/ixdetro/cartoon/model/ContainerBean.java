/*
 * Parses a container record: its id, parent album id, count, name, description, and its episode
 * numbers, which are kept as strings.
 */
package com.ixdetro.cartoon.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContainerBean extends ItemBean {
	
	public String albumId;
	public int count;
	public String name;
	public String desc;
	public ArrayList<String> eps = new ArrayList<String>();

	/* (non-Javadoc)
	 * @see com.ixdetro.cartoon.model.ItemBean#parseJson(org.json.JSONObject)
	 */
	@Override
	public void parseJson(JSONObject json) throws Exception {
		super.parseJson(json);
		id = json.optString("_id");
		albumId = json.optString("album_id");
		count = json.optInt("count");
		name = json.optString("name");
		desc = json.optString("desc");
		
		JSONArray jsonArray = json.optJSONArray("ep");
		// Each entry goes through optInt and then becomes text, so [1, 2] gives "1" and "2", and
		// an entry that is not a number becomes "0".
		if(jsonArray != null && jsonArray.length() != 0){
			for(int i = 0; i < jsonArray.length(); i++){
				eps.add("" + jsonArray.optInt(i));
			}
		}
	}
}
