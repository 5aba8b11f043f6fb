/*
 * Common timestamp and session fields of every statistics record. serialize writes them under
 * device_time, ntp_time and sid, then lets the subclass add its own keys to the same object.
 */
package com.ellaza.android.statistics;

import android.content.Context;

import com.ellaza.android.statistics.api.MapbarStatistic;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各类统计数据的基类
 */
public abstract class BaseEntity {
	public long deviceTime;
	public long serverTime;
	public String sessionId;
	/** 0 插入，1 更新 */
	public int operation;

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * 填入当前时间、服务器时间与当前的 sessionID
	 */
	public void fillDeviceInfo(Context context) {
		deviceTime = System.currentTimeMillis();
		serverTime = ServerClock.getInstance(context).getServerTime();
		sessionId = MapbarStatistic.sessionId;
	}

	protected abstract void putFields(JSONObject json) throws JSONException;

	/**
	 * A JSONException leaves the keys written so far in the output instead of failing the call, so
	 * a JSON object string is always returned.
	 */
	public String serialize() {
		JSONObject json = new JSONObject();
		try {
			json.put("device_time", deviceTime);
			json.put("ntp_time", serverTime);
			json.put("sid", sessionId);
			putFields(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
