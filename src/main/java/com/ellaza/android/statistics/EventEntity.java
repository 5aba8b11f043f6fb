/*
 * Counted-event record: the id, name, count and duration are serialized under the keys id, label,
 * acc and ct, beside the shared timestamp and session fields.
 */
package com.ellaza.android.statistics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件
 */
public class EventEntity extends BaseEntity {
	public String eventId;
	public String eventName;
	public int count;
	public long duration;

	@Override
	protected void putFields(JSONObject json) throws JSONException {
		json.put("id", eventId);
		json.put("label", eventName);
		json.put("acc", count);
		json.put("ct", duration);
	}
}
