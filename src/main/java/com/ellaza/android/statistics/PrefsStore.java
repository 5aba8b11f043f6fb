/*
 * Reads and writes long values in the statistics preferences. It also fetches server time by
 * sending a HEAD request to the upload URL and passing that response's Date header to ServerClock.
 */
package com.ellaza.android.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * ServerClock 的存储与服务器时间的获取（统计服务器应答的 Date 头）
 */
public final class PrefsStore {

	public static Long get(Context context, String key) {
		SharedPreferences prefs = PrefsHelper.getPreferences(context);
		// contains is checked first, so a missing key returns null instead of being mistaken for a
		// stored 0.
		return prefs.contains(key) ? Long.valueOf(prefs.getLong(key, 0)) : null;
	}

	public static void put(Context context, String key, long value) {
		PrefsHelper.getPreferences(context).edit().putLong(key, value).commit();
	}

	public static boolean fetchServerTime(Context context) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(StatisticUploader.uploadUrl).openConnection();
			conn.setRequestMethod("HEAD");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.connect();
			// A missing or unparsable Date gives the default 0, which leaves the clock unchanged
			// and makes the call return false.
			long date = conn.getHeaderFieldDate("Date", 0);
			if (date > 0) {
				ServerClock.getInstance(context).setServerTime(date);
				return true;
			}
		} catch (Exception e) {
			if (DebugLog.isEnabled()) {
				DebugLog.warn("fetchServerTime " + e);
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return false;
	}
}
