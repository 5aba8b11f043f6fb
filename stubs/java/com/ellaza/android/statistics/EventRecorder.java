package com.ellaza.android.statistics;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for the second, outside analytics SDK that MapbarMobStat forwards every call to (it needs
 * the vendor's cloud account). Plain: it only logs the calls; the in-house MapbarStatistic records.
 */
public final class EventRecorder {
	private static final String TAG = "EventRecorder";

	public static void onResume(Context context) {
		log("onResume");
	}

	public static void onPause(Context context) {
		log("onPause");
	}

	public static void onPageStart(String page) {
		log("onPageStart " + page);
	}

	public static void onPageEnd(String page) {
		log("onPageEnd " + page);
	}

	public static void onKillProcess(Context context) {
		log("onKillProcess");
	}

	public static void onEvent(Context context, String id, HashMap<String, String> kv) {
		log("onEvent " + id + " " + kv);
	}

	public static void onEventValue(Context context, String id, HashMap<String, String> kv, int value) {
		log("onEventValue " + id + " " + kv + " " + value);
	}

	public static void setCatchUncaughtExceptions(boolean enabled) {
	}

	public static void reportError(Context context, String error) {
		log("reportError " + error);
	}

	public static void reportException(Context context, Throwable e) {
		log("reportException " + e);
	}

	public static void setActivityDurationTrack(boolean enabled) {
	}

	public static void setDebugMode(boolean debug) {
	}

	private static void log(String msg) {
		android.util.Log.d(TAG, msg);
	}
}
