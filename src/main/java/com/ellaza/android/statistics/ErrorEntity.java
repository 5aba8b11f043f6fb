/*
 * Error record whose only own field is content, serialized under the key content next to the base
 * fields.
 */
package com.ellaza.android.statistics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 错误日志
 */
public class ErrorEntity extends BaseEntity {
	public String content;

	@Override
	protected void putFields(JSONObject json) throws JSONException {
		json.put("content", content);
	}
}
