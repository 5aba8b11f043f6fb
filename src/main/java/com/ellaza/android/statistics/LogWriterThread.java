/*
 * Runs a consumer loop that blocks on the shared pendingLogs queue, creating it if still null, and
 * passes each record to StatHeader. A record with updateFlag 0 becomes a new row; a record with
 * updateFlag 1 rewrites the stored row and then becomes the current launch and session state.
 */
package com.ellaza.android.statistics;

import com.ellaza.android.statistics.api.MapbarStatistic;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Consumer that takes records from pendingLogs forever: updateFlag 0 inserts, 1 updates.
 */
public final class LogWriterThread extends Thread {

	@Override
	public final void run() {
		if (MapbarStatistic.pendingLogs == null) {
			MapbarStatistic.pendingLogs = new LinkedBlockingQueue<LogRecord>();
		}

		LogRecord logRecord;
		while (true) {
			try {
				logRecord = MapbarStatistic.pendingLogs.take();
				if (logRecord != null) {
					if (logRecord.updateFlag == 0) {
						StatHeader.insertLog(logRecord);
					} else if (logRecord.updateFlag == 1) {
						StatHeader.updateLog(logRecord);

						// 用更新后的launch实体替换当前的
						if (logRecord.launchEntity != null) {
							MapbarStatistic.launchInfo = logRecord.launchEntity;
						}

						// 用更新后的session实体替换当前的，并释放引用
						if (logRecord.sessionEntity != null) {
							MapbarStatistic.sessionInfo = logRecord.sessionEntity;
							logRecord.sessionEntity = null;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
