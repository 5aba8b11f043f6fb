/*
 * Calls refreshIfStale and then saveOffset on the shared ServerClock from a new thread, so neither
 * call blocks the caller.
 */
package com.ellaza.android.statistics;

import android.content.Context;

/**
 * 在后台与服务器对时，之后的 ntp_time 取自 ServerClock
 */
public final class ConfigLoader {
	public static void load(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ServerClock clock = ServerClock.getInstance(context.getApplicationContext());
				clock.refreshIfStale();
				clock.saveOffset();
			}
		}).start();
	}
}
