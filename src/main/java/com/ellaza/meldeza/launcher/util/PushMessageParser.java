/*
 * Parses a push message's custom content JSON into a CustomContentBean, copying appMessageId,
 * assistField and time only when each key is present. Malformed JSON yields null instead of a
 * bean.
 */
package com.ellaza.meldeza.launcher.util;

import com.ellaza.meldeza.launcher.bean.CustomContentBean;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageParser {

	public static CustomContentBean jsonParser(String customContent) {
		CustomContentBean bean;
		try {
			JSONObject jsonObject = new JSONObject(customContent);
			bean = new CustomContentBean();
			if(jsonObject.has("appMessageId")) {
			bean.setAppMessageId(jsonObject.getString("appMessageId"));
			}
			if(jsonObject.has("assistField")) {
			bean.setAssistField(jsonObject.getString("assistField"));
			}
			if(jsonObject.has("time")) {
			// A time value that cannot be read as a long throws JSONException, so the whole result
			// becomes null.
			bean.setTime(jsonObject.getLong("time"));
			}
		} catch (JSONException e) {
			bean = null;
			e.printStackTrace();
		}

		return bean;

	}

}
