/*
 * Process-wide singleton: init sets the log folder and installs the handler. After that, crashes
 * and saveInfo2File lines are appended with a timestamp to crash.log and info.log. Until init
 * runs, logDir is null and every write is dropped.
 */
package com.ellaza.meldeza.launcher;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.Log;

/**
 * Writes uncaught exceptions and the debug lines of saveInfo2File to log files under the app's
 * files folder, then hands the exception on to the handler installed before it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;
	private static File logDir;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		logDir = new File(context.getFilesDir(), "log");
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping a second install keeps mDefaultHandler from pointing at this handler, which
		// would make uncaughtException call itself endlessly.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		write("crash.log", sw.toString());
		// Passing the exception on lets the earlier handler finish the crash; with none, logging
		// is all that happens.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	public static void saveInfo2File(String info) {
		write("info.log", info);
	}

	/**
	 * Synchronized, so entries from different threads are appended one at a time; a stack trace is
	 * one entry with embedded line breaks.
	 */
	private static synchronized void write(String name, String text) {
		if (logDir == null) {
			return;
		}
		try {
			logDir.mkdirs();
			FileWriter fw = new FileWriter(new File(logDir, name), true);
			try {
				fw.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + text + "\n");
			} finally {
				fw.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "write log failed", e);
		}
	}
}
