/*
 * Session-end record with the list of visited pages. When device info is filled, it derives its
 * duration from the current launch record.
 */
package com.ellaza.android.statistics;

import android.content.Context;

import com.ellaza.android.statistics.api.MapbarStatistic;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Terminate：一次 session 的结束，带有访问过的页面列表
 */
public class SessionEntity extends BaseEntity {
	public ArrayList<HashMap<String, Long>> activities;
	/** session 持续的时间 */
	public long duration;
	public boolean terminated;

	public void setActivities(ArrayList<HashMap<String, Long>> activities) {
		this.activities = activities;
	}

	@Override
	public void fillDeviceInfo(Context context) {
		super.fillDeviceInfo(context);
		LaunchEntity launch = MapbarStatistic.launchInfo;
		// super sets deviceTime first, so duration is the time since the launch's device time. For
		// example, a launch at 1000 and a fill at 61000 give 60000; with no launch record,
		// duration is 0.
		duration = launch == null ? 0 : deviceTime - launch.deviceTime;
	}

	@Override
	protected void putFields(JSONObject json) throws JSONException {
		json.put("dt", duration);
		JSONArray atvs = new JSONArray();
		if (activities != null) {
			// The loop runs over a copy of the list rather than the list itself.
			for (HashMap<String, Long> page : new ArrayList<HashMap<String, Long>>(activities)) {
				atvs.put(new JSONObject(page));
			}
		}
		json.put("atvs", atvs);
	}
}
