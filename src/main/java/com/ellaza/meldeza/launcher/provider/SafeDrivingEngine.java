/*
 * A single process-wide engine holds one delayed task on the main looper. Start replaces any
 * pending task and stop removes it; busying is true exactly while the task is pending.
 */
package com.ellaza.meldeza.launcher.provider;

import android.os.Handler;
import android.os.Looper;

import com.ellaza.meldeza.launcher.model.SafeDrivingListener;

/**
 * Reminds the driver to rest: once a check has run for four hours, the listener is told on the
 * main thread. The listener starts the next check itself.
 */
public class SafeDrivingEngine {
	/**
	 * 4 × 60 × 60 × 1000 = 14,400,000 ms.
	 */
	public static final long DRIVE_LIMIT = 4 * 60 * 60 * 1000L;
	public static final int TYPE_DRIVE_TIME = 1;
	public static final int STATE_OVER_LIMIT = 1;
	private static SafeDrivingEngine instance;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private SafeDrivingListener listener;
	private boolean busying;

	private final Runnable timeUp = new Runnable() {
		@Override
		public void run() {
			// Cleared before the listener runs, so a listener that calls startSafeDrivingCheck
			// leaves busying true for the new check.
			busying = false;
			if (listener != null) {
				listener.onSafeDrivingResult(TYPE_DRIVE_TIME, STATE_OVER_LIMIT);
			}
		}
	};

	public static synchronized SafeDrivingEngine getInstance() {
		if (instance == null) {
			instance = new SafeDrivingEngine();
		}
		return instance;
	}

	public void setListener(SafeDrivingListener listener) {
		this.listener = listener;
	}

	public boolean isBusying() {
		return busying;
	}

	public void startSafeDrivingCheck() {
		// Removing first means a second start restarts the four-hour window instead of queuing two
		// reminders.
		handler.removeCallbacks(timeUp);
		busying = true;
		handler.postDelayed(timeUp, DRIVE_LIMIT);
	}

	public void stopSafeDrivingCheck() {
		handler.removeCallbacks(timeUp);
		busying = false;
	}
}
