/*
 * Recovers the Intent a PendingIntent was built from by calling a non-public method through
 * reflection; every failure collapses to null.
 */
package com.meldeza.android.welink.muapi;

import android.app.PendingIntent;
import android.content.Intent;

import java.lang.reflect.Method;

public final class PendingIntentHelper {

	/** The Intent inside a PendingIntent (the platform's hidden getIntent()), or null. */
	public static Intent extractIntent(PendingIntent pendingIntent) {
		if (pendingIntent == null) {
			return null;
		}
		try {
			Method getIntent = PendingIntent.class.getDeclaredMethod("getIntent");
			getIntent.setAccessible(true);
			return (Intent) getIntent.invoke(pendingIntent);
		} catch (Throwable e) {
			return null;
		}
	}
}
