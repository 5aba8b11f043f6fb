/*
 * Keeps an estimate of server UTC time as an offset from the monotonic elapsedRealtime clock, so
 * readings are not shifted by changes to the system clock while the process runs. The wall-clock
 * offset and the last update time are stored through PrefsStore so the constructor can restore
 * them. setServerTime sets both offsets, getServerTime reads the elapsed offset, and
 * refreshIfStale and syncIfDue decide when to call PrefsStore.fetchServerTime.
 */
package com.ellaza.android.statistics;

import android.content.Context;
import android.os.SystemClock;

/**
 * 从网络获取服务器时间的类
 * 
 */
public final class ServerClock {
	private static String offsetKey = "com.ellaza.android.clock.OFFSET";
	private static String lastUpdatedKey = "com.ellaza.android.clock.LAST_UPDATED";

	private static ServerClock instance = null;
	private Context context = null;
	private long lastSyncElapsed = 0; // ms
	private long lastUpdated = 0; // UTC
	private long elapsedOffset = 0; // elapsed => UTC
	/**
	 * clockOffset is server time minus System.currentTimeMillis; elapsedOffset is server time
	 * minus elapsedRealtime, so getServerTime needs only one monotonic read.
	 */
	private long clockOffset = 0; // system clock => UTC

	private ServerClock(Context ctx) {
		context = ctx;

		Long storedOffset = PrefsStore.get(ctx, offsetKey);

		if (storedOffset != null) {
			clockOffset = storedOffset;
			// Rebuilds the elapsed offset from the stored wall offset, because elapsedRealtime
			// restarts from zero at each boot.
			elapsedOffset = clockOffset + System.currentTimeMillis()
					- SystemClock.elapsedRealtime();
			lastUpdated = PrefsStore.get(ctx, lastUpdatedKey);
			// Maps the stored update time onto the elapsed clock; a time before this boot clamps
			// to 0, which syncIfDue treats as no recorded sync.
			lastSyncElapsed = Math.max(0,
					lastUpdated - System.currentTimeMillis()
							+ SystemClock.elapsedRealtime());
		}
	}

	public static synchronized ServerClock getInstance(Context context) {
		if (instance == null) {
			instance = new ServerClock(context);
		}
		return instance;
	}

	/**
	 * 从服务器获取时间<br>
	 * 已获取过服务器时间时，距上次同步不足1小时则跳过<br>
	 * 从未获取过服务器时间时，距上次同步不足10分钟则跳过<br>
	 * 成功之后，记录本次同步的时间
	 */
	private synchronized void syncIfDue() {

		long elapsedTime = SystemClock.elapsedRealtime() - lastSyncElapsed;

		// Example: a sync at elapsed 1,000,000 ms and a call at 2,000,000 ms gives 1,000,000 <
		// 3,600,000, so the fetch is skipped.
		boolean isIntervalLessThan1Hour = (lastUpdated > 0
				&& lastSyncElapsed != 0 && elapsedTime < 3600000L);

		boolean isFirstOpenServer = (lastUpdated == 0 && lastSyncElapsed != 0
				&& elapsedTime < 600000L);

		if (!isIntervalLessThan1Hour && !isFirstOpenServer) {
			try {
				if (PrefsStore.fetchServerTime(context)) {
					// Only a successful fetch starts the throttle window; a failed or throwing
					// fetch leaves lastSyncElapsed as it was.
					lastSyncElapsed = SystemClock.elapsedRealtime();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 若从来没从Server更新过时间戳，则立即从server更新<br>
	 * 若之前更新过时间戳，则距上次更新超过一天时再更新
	 */
	public synchronized void refreshIfStale() {
		if (lastUpdated == 0) {
			syncIfDue();
		} else if (getServerTime() - lastUpdated > 86400000L) {
			syncIfDue();
		}
	}

	/**
	 * 保存服务器时间与系统时间的偏移量<br>
	 */
	public synchronized void saveOffset() {
		if (lastUpdated > 0) {
			try {

				// Derives the wall offset again from the monotonic offset, so a system clock
				// change since the last sync shows up in the stored value.
				clockOffset = elapsedOffset + SystemClock.elapsedRealtime()
						- System.currentTimeMillis();

				// 保存到 Application 的Preferences中
				PrefsStore.put(context, offsetKey, clockOffset);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据服务器时间更新并保存时间偏移量
	 * 
	 * @param UTCTime
	 */
	public void setServerTime(long UTCTime) {
		if (UTCTime > 0) {
			elapsedOffset = UTCTime - SystemClock.elapsedRealtime();
			clockOffset = UTCTime - System.currentTimeMillis();
			// Equals UTCTime except for the time between the two elapsedRealtime reads.
			lastUpdated = elapsedOffset + SystemClock.elapsedRealtime();

			PrefsStore.put(context, offsetKey, clockOffset);
			PrefsStore.put(context, lastUpdatedKey, lastUpdated);
		}
	}

	public long getServerTime() {
		// -1 means no server time has been set yet.
		return lastUpdated > 0 ? elapsedOffset + SystemClock.elapsedRealtime()
				: -1;
	}

}
