/*
 * Maps a statistics entity to a log record by the entity's runtime class, and fills the record
 * from the entity's serialized JSON.
 */
package com.ellaza.android.statistics;

import com.ellaza.android.statistics.api.MapbarStatistic.LogType;

/**
 * 把初始化之前缓存的实体转换为日志
 */
public final class LogConverter {

	/**
	 * @param hashed
	 *            实体的 sessionID 是否已做过 MD5；否则就地换成 MD5 后的值，与 initialize 生成的 sessionID 一致
	 * @return 不认识的实体返回 null
	 */
	public static LogRecord toRecord(BaseEntity entity, boolean hashed) {
		LogType type;
		if (entity instanceof LaunchEntity) {
			type = LogType.LAUNCH;
		} else if (entity instanceof SessionEntity) {
			type = LogType.TERMINATE;
		} else if (entity instanceof EventEntity) {
			type = LogType.EVENT;
		} else if (entity instanceof EventKvEntity) {
			type = LogType.EVENTKV;
		} else if (entity instanceof ErrorEntity) {
			type = LogType.ERROR;
		} else {
			return null;
		}
		// Hashing happens before serialize, so the JSON sid and the record's sessionId both carry
		// the hashed value. The entity itself is changed, so converting it a second time must pass
		// hashed as true.
		if (!hashed && entity.sessionId != null) {
			entity.sessionId = md5(entity.sessionId);
		}
		LogRecord record = new LogRecord();
		record.sessionId = entity.sessionId;
		record.logType = type;
		record.content = entity.serialize();
		record.updateFlag = entity.operation;
		// Only update records keep the entity object, and only for the launch and terminate types;
		// all other records leave both fields null.
		if (entity.operation == 1) {
			if (entity instanceof LaunchEntity) {
				record.launchEntity = (LaunchEntity) entity;
			} else if (entity instanceof SessionEntity) {
				record.sessionEntity = (SessionEntity) entity;
			}
		}
		return record;
	}

	/** 小写十六进制的 MD5 */
	public static String md5(String text) {
		return PrefsHelper.md5Hex(PrefsHelper.toBytes(text));
	}
}
