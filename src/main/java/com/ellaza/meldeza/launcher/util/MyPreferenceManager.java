/*
 * Stores the default shared preferences, taken through the application context, in a static field;
 * a later init call replaces it.
 */
package com.ellaza.meldeza.launcher.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Holds the application's default preferences, set up once by MainApplication.
 */
public class MyPreferenceManager {
	private static SharedPreferences mPreferences;

	public static void init(Context context) {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}
}
