/*
 * Base for JSON response parsers, plus static helpers that build ProviderResult objects for common
 * cases. Subclasses implement parseResult for their own request types, while Provider calls the
 * helpers directly for file-cache and error outcomes.
 */
package com.ellaza.android.provider;

import com.ellaza.android.model.ProviderResult;

import org.json.JSONObject;

/**
 * json解析器。 <br>
 */
public abstract class ResultParser {
	
	/**
	 * Provider passes its request id as the first argument and its request type as the second.
	 */
	public abstract ProviderResult parseResult(int requestType, int subRequestType, String json);

	/**
	 * Reads the optional code, actTime, reason and toast fields of the top-level "result" object.
	 * Invalid JSON or a missing "result" returns null.
	 */
	public static ProviderResult parseBaseResult(String json) {
		ProviderResult result = null;
		
		try {
			result = new ProviderResult();
			JSONObject jsonObject = new JSONObject(json);
			JSONObject resultObject;
			resultObject = jsonObject.getJSONObject("result");
			if (resultObject.has("code")) {
				int responseCode = resultObject.getInt("code");
				result.setResponseCode(responseCode);
			}
			if (resultObject.has("actTime")) {
				final long actTime = resultObject.getLong("actTime");
				result.setActTime(actTime);
			}
			if (resultObject.has("reason")) {
				final String reason = resultObject.getString("reason");
				result.setReason(reason);
			}
			if (resultObject.has("toast")) {
				final String toast = resultObject.getString("toast");
				result.setToast(toast);
			}
		} catch (Exception e) {
			result = null;
			e.printStackTrace();
		}
		return result;
	}	
	
	/**
	 * 标准解析错误信息。 <br>
	 * 
	 * @param message
	 * @return
	 */
	public static ProviderResult parseErrorResult(String message) {
		ProviderResult result = null;
		try {
			// Stamped with the local clock; code RESPONSE_ERROR makes Provider report
			// RESULT_ERROR.
			result = new ProviderResult();
			result.setResponseCode(Provider.RESPONSE_ERROR);
			result.setActTime(System.currentTimeMillis());
			result.setReason(message);
		} catch (Exception e) {
			result = null;
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * The path becomes the result object; Provider uses this for both cache hits and fresh saves.
	 */
	public static ProviderResult parseFilePathResult(String filePath) {
		ProviderResult result = null;
		try {
			result = new ProviderResult();
			result.setResponseCode(Provider.RESPONSE_OK);
			result.setActTime(System.currentTimeMillis());
			result.setObject(filePath);
		} catch (Exception e) {
			result = null;
			e.printStackTrace();
		}

		return result;
	}
}
