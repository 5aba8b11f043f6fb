/*
 * Collects statistics calls into an in-memory queue of entities and manages the lifetime of
 * sessions. init runs doInit once under a double-checked lock; doInit reads the app key from
 * meta-data and creates the first session. addEvent and addEventKv only initialize when
 * PrefsHelper.shouldInit allows it. Each session queues a launch and a session entity; addTerminal
 * and onPause queue terminate updates. addTerminal starts a new session when at least
 * sessionTimeout has passed since the last onPause. drainLogQueue converts the queued entities
 * into LogRecords on a queue the caller supplies.
 */
package com.ellaza.android.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ellaza.android.statistics.api.MapbarStatistic;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class StatisticFacade {

	private static final Object lock = new Object();
	// 存放数据的队列
	private static LinkedBlockingQueue<BaseEntity> logQueue = new EntityQueue<BaseEntity>();
	// session的有效时间
	private static int sessionTimeout;
	// 标志是否没有初始化
	private static volatile boolean notInitialized = true;

	// 上次收到行为数据的时间
	private static long lastEventTime;
	// 最后一次关闭统计的时间
	private static long terminateTime;

	static {
		sessionTimeout = MapbarStatistic.getSessionTimeout();
		new AtomicBoolean(true);
	}

	/**
	 * 初始化
	 * 
	 * @param con
	 */
	public static void init(Context con) {
		// The second check inside the lock stops two threads that both passed the first check from
		// creating two sessions.
		if (notInitialized) {
			synchronized (lock) {
				if (notInitialized) {
					doInit(con);
				}
			}
		} else {
			if (DebugLog.isEnabled()) {
				DebugLog.debug("StatisticsBeforeInit \u4e2d\u5df2\u7ecf\u521d\u59cb\u5316\u8fc7\u4e86\uff0c\u65e0\u9700\u518d\u6b21\u521d\u59cb\u5316");
			}
		}
	}

	/**
	 * 将缓存队列中的数据转换后移入指定的日志队列
	 * 
	 * @param logRecords
	 */
	public static void drainLogQueue(LinkedBlockingQueue<LogRecord> logRecords) {
		if (logRecords != null) {
			// Each entity is converted with the flag false; entities that convert to null are
			// dropped.
			while (logQueue.peek() != null) {
				LogRecord logRecord = LogConverter.toRecord(logQueue.poll(), false);
				if (logRecord != null) {
					logRecords.add(logRecord);
				}
			}
		} else {
			if (DebugLog.isEnabled()) {
				DebugLog.warn("\u6389\u7528\u6b64\u65b9\u6cd5\u4e4b\u524d\u5e94\u8be5\u521d\u59cb\u5316logQueue");
			}
		}
	}

	/**
	 * 实际的初始化方法
	 * 
	 * @param context
	 */
	private static void doInit(Context context) {
		if (DebugLog.isEnabled()) {
			DebugLog.debug("\u8c03\u7528readyToStatic\u65b9\u6cd5\u4e4b\u524d\u7684\u521d\u59cb\u5316;statistic before init call init++++++++++++++++++");
		}

		MapbarStatistic.appKey = PrefsHelper.getMetaValue(context, "MAPBAR_STAT_APPKEY");

		createSession(context);
		// Cleared only after createSession, so a thread that skips the lock already finds a
		// session.
		notInitialized = false;
	}

	/**
	 * 创建新的Session
	 * 
	 * @param context
	 */
	private static void createSession(Context context) {
		String appKey = MapbarStatistic.appKey;
		long currentTimeMillis = System.currentTimeMillis();
		// 未经MD5的SessionID：时间 + appKey + 设备标识
		StringBuilder builder = new StringBuilder();
		// The sid is the plain concatenation of millis, app key and device id; for example 1000,
		// "k" and "d" give "1000kd".
		builder.append(currentTimeMillis).append(appKey).append(MapbarStatistic.getDeviceId(context));
		String sid = builder.toString();
		if (DebugLog.isEnabled()) {
			DebugLog.debug("makeSessionIDWithoutMD5ed \u751f\u6210SessionID,sid=" + sid);
		}
		MapbarStatistic.sessionId = sid;

		if (MapbarStatistic.firstSessionId == null) {
			MapbarStatistic.firstSessionId = MapbarStatistic.sessionId;
		}

		// The previous launch's location and address carry over into the new launch, so a new
		// session keeps the last known position.
		LaunchEntity launchEntity = MapbarStatistic.launchInfo;

		MapbarStatistic.launchInfo = new LaunchEntity();
		MapbarStatistic.launchInfo.fillDeviceInfo(context);

		if (launchEntity != null) {
			MapbarStatistic.launchInfo.latitude = launchEntity.latitude;
			MapbarStatistic.launchInfo.longitude = launchEntity.longitude;
			MapbarStatistic.launchInfo.altitude = launchEntity.altitude;
			MapbarStatistic.launchInfo.accuracy = launchEntity.accuracy;
			MapbarStatistic.launchInfo.coordType = launchEntity.coordType;
			if (launchEntity.address != null) {
				// The address, like the other stored strings here, is cut to at most 50 characters.
				MapbarStatistic.launchInfo.address = launchEntity.address.length() > 50 ? launchEntity.address.substring(0, 50) : launchEntity.address;
			}
		}

		MapbarStatistic.launchInfo.sessionId = MapbarStatistic.sessionId;

		// The launch entity is queued before the session entity.
		logQueue.add(MapbarStatistic.launchInfo);

		MapbarStatistic.sessionInfo = new SessionEntity();
		MapbarStatistic.sessionInfo.fillDeviceInfo(context);
		ArrayList<HashMap<String, Long>> activityHashMaps = new ArrayList<HashMap<String, Long>>();
		MapbarStatistic.sessionInfo.setActivities(activityHashMaps);

		logQueue.add(MapbarStatistic.sessionInfo);

		// Allows exactly one addLaunch location update for this new launch.
		MapbarStatistic.launchPending = true;

		// Saves the raw session id and sets the terminate times to the start of the session.
		SharedPreferences.Editor editor = PrefsHelper.getPreferences(context).edit();
		editor.putString("last_sid", MapbarStatistic.sessionId);
		editor.putBoolean("is_last_sid_md5ed", false);
		editor.putLong("ter_ntp_time", MapbarStatistic.sessionInfo.serverTime);
		editor.putLong("ter_device_time", MapbarStatistic.sessionInfo.deviceTime);
		editor.commit();
	}

	/**
	 * 添加addTerminal信息
	 * 
	 * @param context
	 * @param activityName
	 *            当前的activity或者fragment的名称
	 */
	public static void addTerminal(Context context, String activityName) {

		init(context);
		lastEventTime = System.currentTimeMillis();

		// 如果距离最后的关闭时间，超过一定数值时，则新建session
		if (terminateTime != 0 && (lastEventTime - terminateTime) >= sessionTimeout) {
			createSession(context);
			terminateTime = 0;
		}

		HashMap<String, Long> activityHashMap = new HashMap<String, Long>();

		// A missing name falls back to the context's class name; longer names are cut to 50
		// characters.
		if (TextUtils.isEmpty(activityName)) {
			activityName = context.getClass().getName();
		} else if (activityName.length() > 50) {
			activityName = activityName.substring(0, 50);
		}

		// The value 0 is a fixed placeholder next to the activity name.
		activityHashMap.put(activityName, 0L);

		MapbarStatistic.sessionInfo.activities.add(activityHashMap);

		JSONObject jsonObject = new JSONObject(activityHashMap);

		if (DebugLog.isEnabled()) {
			DebugLog.debug("add ter>>>" + jsonObject);
		}

		// Every addTerminal also queues a terminate update right away.
		onTerminate(context);
	}

	/**
	 * 记录关闭时间并生成当前session的关闭
	 * 
	 * @param context
	 */
	public static void onPause(Context context) {

		terminateTime = System.currentTimeMillis();

		onTerminate(context);
	}

	/**
	 * 生成当前session的关闭
	 * 
	 * @param context
	 */
	public static void onTerminate(Context context) {
		if (DebugLog.isEnabled()) {
			DebugLog.debug("\u8c03\u7528\u65b9\u6cd5onTerminate");
		}
		if (MapbarStatistic.sessionInfo != null) {
			// A new entity is built on each call with fresh device info and times, and it reuses
			// the current session's activities. It is marked as an update (operation 1) of a
			// terminate.
			SessionEntity sessionEntity = new SessionEntity();
			SessionEntity temp = MapbarStatistic.sessionInfo;
			sessionEntity.fillDeviceInfo(context);
			sessionEntity.setActivities(temp.activities);
			sessionEntity.operation = 1;
			sessionEntity.terminated = true;
			logQueue.add(sessionEntity);

			SharedPreferences.Editor edit = PrefsHelper.getPreferences(context).edit();
			// These saved times match the terminate entity that was just queued.
			edit.putLong("ter_ntp_time", sessionEntity.serverTime).putLong("ter_device_time", sessionEntity.deviceTime).commit();
		}
	}

	/**
	 * 添加错误日志到队列，之后存入数据库
	 * 
	 * @param context
	 * @param log
	 */
	public static void addErrorLog(Context context, String log) {
		// An empty or null message is ignored.
		if (!TextUtils.isEmpty(log)) {
			ErrorEntity logE = new ErrorEntity();
			logE.deviceTime = System.currentTimeMillis();
			logE.serverTime = ServerClock.getInstance(context).getServerTime();
			logE.content = log;
			logE.setSessionId(MapbarStatistic.sessionId);
			logQueue.add(logE);
			SharedPreferences.Editor edit = PrefsHelper.getPreferences(context).edit();
			// event_time records the device time of the latest error or event.
			edit.putLong("event_time", logE.deviceTime).commit();
			if (DebugLog.isEnabled()) {
				DebugLog.info("\u6536\u96c6\u9519\u8bef\u6570\u636e\uff0c\u5e76\u5b58\u5165\u6570\u636e\u5e93");
			}

		}
	}

	/**
	 * 与上面的Error不同的是，这里收集的是Exception
	 * 
	 * @param context
	 * @param e
	 */
	public static void addException(Context context, Exception e) {
		if (e != null) {
			// The full stack trace is kept as text in the entity's content.
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			ErrorEntity logE = new ErrorEntity();
			logE.deviceTime = System.currentTimeMillis();
			logE.serverTime = ServerClock.getInstance(context).getServerTime();
			logE.content = sw.toString();
			logE.setSessionId(MapbarStatistic.sessionId);
			logQueue.add(logE);
			SharedPreferences.Editor edit = PrefsHelper.getPreferences(context).edit();
			edit.putLong("event_time", logE.deviceTime).commit();
			if (DebugLog.isEnabled()) {
				DebugLog.info("\u6536\u96c6\u9519\u8bef\u6570\u636e\uff0c\u5e76\u5b58\u5165\u6570\u636e\u5e93");
			}

		}
	}

	/**
	 * 【事件】
	 * 
	 * @param context
	 * @param id
	 * @param name
	 * @param count
	 * @param duration
	 */
	public static void addEvent(Context context, String id, String name, int count, long duration) {

		if (notInitialized) {
			synchronized (lock) {
				if (notInitialized) {
					// When shouldInit refuses, sessionId can stay empty and the event below is
					// dropped.
					if (PrefsHelper.shouldInit(context)) {
						doInit(context);
					}
				}
			}
		}

		if (!TextUtils.isEmpty(MapbarStatistic.sessionId)) {
			EventEntity eventEntity = new EventEntity();
			eventEntity.deviceTime = System.currentTimeMillis();
			eventEntity.serverTime = ServerClock.getInstance(context).getServerTime();
			eventEntity.sessionId = MapbarStatistic.sessionId;
			// The id and name are set only when both are present; otherwise both stay unset.
			if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(name)) {
				eventEntity.eventId = id.length() > 50 ? id.substring(0, 50) : id;
				eventEntity.eventName = name.length() > 50 ? name.substring(0, 50) : name;
			}

			// A negative count becomes 1 while 0 stays 0; a negative duration becomes 0.
			eventEntity.count = count < 0 ? 1 : count;
			eventEntity.duration = duration < 0 ? 0 : duration;

			logQueue.add(eventEntity);
			SharedPreferences.Editor edit = PrefsHelper.getPreferences(context).edit();
			edit.putLong("event_time", eventEntity.deviceTime).commit();
		}
	}

	/**
	 * 【自定义事件】
	 * 
	 * @param context
	 * @param id
	 * @param params
	 * @param duration
	 */
	public static void addEventKv(Context context, String id, HashMap<String, String> params, long duration) {

		if (notInitialized) {
			synchronized (lock) {
				if (notInitialized) {
					if (PrefsHelper.shouldInit(context)) {
						doInit(context);
					}
				}
			}
		}

		if (!TextUtils.isEmpty(MapbarStatistic.sessionId)) {
			EventKvEntity eventKvEntity = new EventKvEntity();
			eventKvEntity.deviceTime = System.currentTimeMillis();
			eventKvEntity.serverTime = ServerClock.getInstance(context).getServerTime();
			eventKvEntity.sessionId = MapbarStatistic.sessionId;
			if (!TextUtils.isEmpty(id)) {
				eventKvEntity.eventId = id.length() > 50 ? id.substring(0, 50) : id;
			}
			if (params != null) {
				// The keys are copied first so the map can change during the loop. The caller's
				// map is changed in place, and two long keys with the same first 50 characters end
				// up as one entry holding the later value.
				for (String key : new ArrayList<String>(params.keySet())) {
					if (key.length() > 50) {
						String new_key = key.substring(0, 50);
						String value = params.get(key);
						params.remove(key);
						params.put(new_key, value);
					}
				}
				eventKvEntity.params = params;
			}
			eventKvEntity.duration = duration < 0 ? 0 : duration;
			logQueue.add(eventKvEntity);
			SharedPreferences.Editor edit = PrefsHelper.getPreferences(context).edit();
			edit.putLong("event_time", eventKvEntity.deviceTime).commit();
		}
	}

	/**
	 * 为首次启动的session更新地理位置等信息
	 * 
	 * @param lat
	 * @param lng
	 * @param alt
	 * @param accuracy
	 * @param coordType
	 * @param address
	 */
	public static void addLaunch(double lat, double lng, double alt, double accuracy, long coordType, String address) {

		// 只有处于pending状态（没更新过坐标）的才能更新
		if (MapbarStatistic.launchInfo != null && MapbarStatistic.launchPending) {
			// The identity fields are copied from the current launch so that the update applies to
			// that launch; the update is queued as operation 1.
			LaunchEntity launchEntity = new LaunchEntity();
			LaunchEntity temp = MapbarStatistic.launchInfo;
			launchEntity.deviceTime = temp.deviceTime;
			launchEntity.serverTime = temp.serverTime;
			launchEntity.sessionId = temp.sessionId;
			launchEntity.launchId = temp.launchId;
			launchEntity.latitude = lat;
			launchEntity.longitude = lng;
			launchEntity.altitude = alt;
			launchEntity.accuracy = accuracy;
			launchEntity.coordType = coordType;
			if (address != null) {
				launchEntity.address = address.length() > 50 ? address.substring(0, 50) : address;
			}
			launchEntity.updated = true;
			launchEntity.operation = 1;
			logQueue.add(launchEntity);
			// Clearing the pending flag makes later calls do nothing until createSession sets it
			// again.
			MapbarStatistic.launchPending = false;
		}
	}
}
