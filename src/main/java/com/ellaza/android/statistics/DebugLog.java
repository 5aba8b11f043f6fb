/*
 * Thin wrapper over android.util.Log under one tag, with a switch that other classes check before
 * logging. record also appends a timestamped line to a private file, but only after init has
 * supplied a context.
 */
package com.ellaza.android.statistics;

import android.content.Context;
import android.util.Log;

import java.io.FileWriter;

/**
 * 统计 SDK 的调试日志；record 另把内容追加到应用目录下的文件
 */
public final class DebugLog {
	private static final String TAG = "MobStat";
	/**
	 * Only read through isEnabled; debug, info and warn log whatever its value.
	 */
	private static boolean enabled = false;
	private static Context context;

	public static void init(Context ctx) {
		context = ctx;
	}

	public static void setEnabled(boolean enable) {
		enabled = enable;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void warn(String msg) {
		Log.w(TAG, msg);
	}

	public static synchronized void record(String msg) {
		info(msg);
		if (context != null) {
			try {
				FileWriter writer = new FileWriter(context.getFileStreamPath("mobstat_debug.log"), true);
				writer.write(System.currentTimeMillis() + " " + msg + "\n");
				writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
