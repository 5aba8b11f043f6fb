/*
 * Scans the running processes off the main thread for one whose importance is exactly foreground
 * and whose process name equals the package name.
 */
package com.ellaza.meldeza.launcher.provider;

import java.util.List;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Answers whether the given package runs in the foreground.
 */
public class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {
	private final String packageName;

	public ForegroundCheckTask(String packageName) {
		this.packageName = packageName;
	}

	@Override
	protected Boolean doInBackground(Context... params) {
		// The Context must be given as the first argument to execute.
		ActivityManager am = (ActivityManager) params[0].getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (RunningAppProcessInfo info : processes) {
			// Only an exact IMPORTANCE_FOREGROUND counts; visible or service levels give false.
			if (info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& packageName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}
}
