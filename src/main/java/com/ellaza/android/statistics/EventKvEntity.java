/*
 * Key-value event record: the params map becomes a nested JSON object under kv and is left out
 * entirely when params is null, while id and ct are always written.
 */
package com.ellaza.android.statistics;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义 k-v 事件
 */
public class EventKvEntity extends BaseEntity {
	public String eventId;
	public HashMap<String, String> params;
	public long duration;

	@Override
	protected void putFields(JSONObject json) throws JSONException {
		json.put("id", eventId);
		if (params != null) {
			json.put("kv", new JSONObject(params));
		}
		json.put("ct", duration);
	}
}
