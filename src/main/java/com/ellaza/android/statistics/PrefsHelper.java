/*
 * Static helpers for the statistics code: the private preferences file, application meta-data
 * lookup, joining pre-serialized JSON strings into an array, UTF-8 encoding and MD5 hex digests.
 */
package com.ellaza.android.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.List;

/**
 * 统计 SDK 的 Preferences、manifest meta-data 与上传内容的辅助方法
 */
public final class PrefsHelper {
	private static final String PREFS_NAME = "mapbar_mobstat";

	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** application 的 meta-data 的值，没有时为 null */
	public static String getMetaValue(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Any meta-data type is returned through String.valueOf, so an integer value 5 comes
			// back as "5".
			if (info.metaData != null && info.metaData.get(key) != null) {
				return String.valueOf(info.metaData.get(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 在 readyToStatistic 之前收到事件时，是否先建立 session */
	public static boolean shouldInit(Context context) {
		// True for any non-null context; no preference or setting is consulted.
		return context != null;
	}

	/** 追加 [a,b,...]，每项本身已是 JSON */
	public static void appendJsonArray(StringBuilder builder, List<String> items) {
		// Items are inserted verbatim, without quoting. For example, items {"a":1} and {"b":2} add
		// [{"a":1},{"b":2}] to the builder, and an empty list adds [].
		builder.append("[");
		for (int i = 0; i < items.size(); i++) {
			if (i > 0) {
				builder.append(",");
			}
			builder.append(items.get(i));
		}
		builder.append("]");
	}

	public static byte[] toBytes(String text) {
		return text.getBytes(Charset.forName("UTF-8"));
	}

	/** 数据的签名：MD5 的小写十六进制 */
	public static String md5Hex(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps each byte in the range 0 to 255, so it prints as exactly
				// two hex digits; the 16-byte digest therefore gives 32 characters.
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void logPayload(String payload) {
		if (DebugLog.isEnabled()) {
			DebugLog.debug("upload>>>" + payload);
		}
	}
}
