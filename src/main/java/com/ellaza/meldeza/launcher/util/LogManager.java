/*
 * Installs a process-wide default handler that wraps the one already present, so every uncaught
 * exception is logged under "Launcher" and then passed on.
 */
package com.ellaza.meldeza.launcher.util;

import android.util.Log;

/**
 * Logs uncaught exceptions, then hands them on to the handler installed before (CrashHandler).
 */
public class LogManager {
	private static final String TAG = "Launcher";

	public static void registerUncaughtExceptionHandler() {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// Skips wrapping when this handler is already installed, so a repeated call does not log
		// each crash twice.
		if (previous instanceof Handler) {
			return;
		}
		Thread.setDefaultUncaughtExceptionHandler(new Handler(previous));
	}

	private static class Handler implements Thread.UncaughtExceptionHandler {
		private final Thread.UncaughtExceptionHandler previous;

		Handler(Thread.UncaughtExceptionHandler previous) {
			this.previous = previous;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
			if (previous != null) {
				previous.uncaughtException(thread, ex);
			}
		}
	}
}
