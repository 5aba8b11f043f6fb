/*
 * Keeps per-install values in private shared preferences. getRandomGUID generates a random UUID
 * once, stores it, and returns the stored value from then on, and it is synchronized so two first
 * calls cannot each write a different one. isFirstUsed stays true for a tag until firstUse stores
 * "first_use_" plus that tag, such as "first_use_home".
 */
package com.ellaza.android.guid;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

public class GUIDController {
	private static final String PREFS = "mapbar_guid";
	private static final String KEY_GUID = "guid";
	private static final String KEY_FIRST = "first_use_";

	public static synchronized String getRandomGUID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String guid = sp.getString(KEY_GUID, null);
		if (guid == null) {
			guid = UUID.randomUUID().toString();
			sp.edit().putString(KEY_GUID, guid).commit();
		}
		return guid;
	}

	public static boolean isFirstUsed(Context context, String tag) {
		return !context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_FIRST + tag, false);
	}

	public static void firstUse(Context context, String tag) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_FIRST + tag, true).commit();
	}
}
