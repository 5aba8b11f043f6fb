/*
 * Wraps android.util.Log at each level, so all push classes log through one place with tags from
 * makeLogTag.
 */
package com.ellaza.pushservice.mapbarpush.utils;

import android.util.Log;

/**
 * 日志工具类，推送服务各类以类名为标签输出日志
 */
public class LogUtil {

	/**
	 * Puts a fixed prefix before the class's simple name, so one log filter on that prefix matches
	 * every push class.
	 */
	public static String makeLogTag(Class<?> cls) {
		return "MapbarPush_" + cls.getSimpleName();
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
