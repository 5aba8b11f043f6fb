package com.ellaza.mobstat;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the outside "mobstat" SDK front that MainActivity calls (device GPS reporting). Plain:
 * it keeps the flags it is given and logs them.
 */
public final class MobstatInterface {
	private static boolean debug;
	private static boolean gpsEnabled;

	public static void setDebug(boolean enable) {
		debug = enable;
	}

	public static void init(Context context) {
		if (debug) {
			Log.d("MobstatInterface", "init " + context.getPackageName());
		}
	}

	public static void sendDeviceGPS(boolean enable) {
		gpsEnabled = enable;
		if (debug) {
			Log.d("MobstatInterface", "sendDeviceGPS " + gpsEnabled);
		}
	}
}
