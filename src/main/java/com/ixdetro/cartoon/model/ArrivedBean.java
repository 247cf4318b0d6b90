/*
 * Holds a check-in summary parsed from JSON: the score, the streak length, the next day's score,
 * the month, and the list of days already checked in.
 */
package com.ixdetro.cartoon.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArrivedBean extends ItemBean {

	private static final long serialVersionUID = 3837988261859914792L;

	public int arrivedScore;
	public int arrivedContinue;
	public int tomorrowScore;
	public boolean isArrived;
	public List<Integer> arrivedDays = new ArrayList<Integer>();
	public String month;

	@Override
	public void parseJson(JSONObject json) throws Exception {
		super.parseJson(json);
		arrivedScore = json.optInt("score");
		tomorrowScore = json.optInt("next_score");
		arrivedContinue = json.optInt("continue");
		month = json.optString("month");
		
		// isArrived is derived, not read: any nonzero next_score marks it true, and a missing
		// next_score (optInt gives 0) marks it false.
		isArrived = tomorrowScore != 0;
		
		JSONArray days = json.optJSONArray("days");
		if(days != null){
			for(int i = 0; i < days.length(); i++){
				int day = days.optInt(i);
				// Days are appended, so calling parseJson twice on the same bean keeps the earlier
				// entries.
				arrivedDays.add(day);
			}
		}
	}

}
