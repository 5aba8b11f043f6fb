/*
 * Plain carrier between conversion and storage. LogConverter fills launchEntity or sessionEntity
 * only for update records of those two types.
 */
package com.ellaza.android.statistics;

import com.ellaza.android.statistics.api.MapbarStatistic;

/**
 * 一条待入库或已入库的日志：updateFlag 为 0 时插入，为 1 时按 (sid,type) 更新
 */
public class LogRecord {
	public long id;
	public String sessionId;
	public MapbarStatistic.LogType logType;
	public String content;
	public int updateFlag;
	public LaunchEntity launchEntity;
	public SessionEntity sessionEntity;
}
