/*
 * Joins domain, path, "?", params, then the userId and key parameters, in that order, inserting
 * every value exactly as given.
 */
package com.ellaza.meldeza.launcher.control;

/**
 * Builds the request URL of the route traffic service from its parts.
 */
public class UrlTools {

	public static String getSendString(String path, String params, String domain, String userId, String key) {
		return domain + path + "?" + params + "&userId=" + userId + "&key=" + key;
	}
}
