/*
 * Converts a push message's JSON text into a MessageBean. Each known key is copied only when it is
 * present, so missing keys leave the bean's own defaults. A malformed string or a value of the
 * wrong type yields null rather than a partly filled bean.
 */
package com.ellaza.pushservice.mapbarpush.utils;

import com.ellaza.pushservice.mapbarpush.PushConfigs;
import com.ellaza.pushservice.mapbarpush.bean.MessageBean;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	private static final String LOGTAG = LogUtil.makeLogTag(JsonUtil.class);
	
	/**
	 * 说明：json 转bean
	 * bean 为null 代表解析失败
	 */
	public static MessageBean json2bean(String json){
		if (PushConfigs.isDebug) {
			LogUtil.d(LOGTAG, "json2bean("+json+")");
		}
		try {
			MessageBean bean;
			JSONObject object = new JSONObject(json);
			bean = new MessageBean();
			if (object.has("messageId")) {
				bean.setMessageId(object.getString("messageId"));
			}
			if (object.has("messageType")) {
				// The org.json getInt call accepts a number or a numeric string such as "2". Any
				// other value throws and makes the whole result null.
				bean.setMessageType(object.getInt("messageType"));
			}
			if (object.has("apiKey")) {
				bean.setApiKey(object.getString("apiKey"));
			}
			if (object.has("title")) {
				bean.setTitle(object.getString("title"));
			}
			if (object.has("icon")) {
				bean.setIcon(object.getString( "icon"));
			}
			if (object.has("content")) {
				bean.setContent(object.getString("content"));
			}
			if (object.has("customContent")) {
				bean.setCustomContent(object.getString("customContent"));
			}
			if (object.has("shakeable")) {
				bean.setShakeable(object.getInt("shakeable"));
			}
			if (object.has("bellable")) {
				bean.setBellable(object.getInt("bellable"));
			}
			if (object.has("clearable")) {
				bean.setClearable(object.getInt("clearable"));
			}
			if (object.has("publishTime")) {
				// The JSON key is publishTime, but it is stored through setTime.
				bean.setTime(object.getString("publishTime"));
			}
			return bean;
		} catch (JSONException e) {
			e.printStackTrace();
			// Callers must null-check the result, because null is the only sign that parsing
			// failed.
			return null;
		}
	}
}
