/*
 * Collects analytics records (launches, page visits, events, key/value events, errors and crashes)
 * as LogRecord objects and adds them to the shared pendingLogs queue, which is created alongside a
 * LogWriterThread during initialization. Each public entry point checks sdkReady first. Before
 * that flag is set, it takes the lock and either hands the call to StatisticFacade for buffering,
 * if initialize has not finished, or records it directly. initialize drains the facade's buffer
 * into pendingLogs inside that same lock, so callers waiting on the lock record only after the
 * drain. Session state lives in sessionId, sessionInfo and launchInfo. The preference keys
 * last_sid, event_time and ter_device_time let createSession detect a previous session whose
 * terminate record fell behind its last event.
 */
package com.ellaza.android.statistics.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.ellaza.android.guid.GUIDController;
import com.ellaza.android.statistics.DebugLog;
import com.ellaza.android.statistics.DeviceIdProvider;
import com.ellaza.android.statistics.EntityQueue;
import com.ellaza.android.statistics.ErrorEntity;
import com.ellaza.android.statistics.EventEntity;
import com.ellaza.android.statistics.EventKvEntity;
import com.ellaza.android.statistics.LaunchEntity;
import com.ellaza.android.statistics.LogConverter;
import com.ellaza.android.statistics.LogRecord;
import com.ellaza.android.statistics.LogWriterThread;
import com.ellaza.android.statistics.PrefsHelper;
import com.ellaza.android.statistics.SessionEntity;
import com.ellaza.android.statistics.SessionIdHasher;
import com.ellaza.android.statistics.StatConfig;
import com.ellaza.android.statistics.StatHeader;
import com.ellaza.android.statistics.StatisticFacade;
import com.ellaza.android.statistics.StatisticUploader;
import com.ellaza.android.statistics.DatabaseHelper;
import com.ellaza.android.statistics.ConfigLoader;
import com.ellaza.android.statistics.ServerClock;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The Class MapbarStatistic.
 */
public final class MapbarStatistic {

	/**
	 * The type LogType.
	 */
	public enum LogType {

		/** The launch. */
		LAUNCH,

		/** The event. */
		EVENT,

		/** The event kv. */
		EVENTKV,

		/** The terminate. */
		TERMINATE,

		/** The error. */
		ERROR;

		/**
		 * Name lower.
		 *
		 * @return the string
		 */
		public String nameLower() {
			// Lowercases with the default locale's rules, so EVENTKV becomes "eventkv".
			return this.name().toLowerCase();
		}

		/**
		 * Parses the type.
		 *
		 * @param typeStr
		 *            the type str
		 * @return the log type
		 */
		public static LogType parseType(String typeStr) {
			LogType type = null;
			// A null or empty string returns null and only logs a warning when debug logging is
			// on.
			if (TextUtils.isEmpty(typeStr)) {
				if (DebugLog.isEnabled()) {
					DebugLog.warn("TextUtils.isEmpty(typeStr)");
				}
			} else {
				// Uppercases before the lookup, so "launch" maps to LAUNCH; a name that matches no
				// constant makes valueOf throw IllegalArgumentException.
				type = LogType.valueOf(typeStr.toUpperCase());
			}
			return type;
		}
	}

	/** The Constant lock. */
	private static final Object lock = new Object();

	/** The initialized. */
	private static boolean initialized = false;

	/** The app key. */
	public static String appKey;

	/** The channel. */
	public static String channel = "market";

	/** The session id. */
	public static String sessionId;

	/** The first session id. */
	public static String firstSessionId;

	/** The mac address. */
	public static String macAddress;

	/** The guid. */
	public static String guid;

	/** The first use flag. */
	public static int firstUseFlag;

	/** The pending logs. */
	public static LinkedBlockingQueue<LogRecord> pendingLogs;

	/** The sdk ready. */
	private static boolean sdkReady = false;

	/**
	 * Initialize.
	 *
	 * @param context
	 *            the context
	 */
	protected static void initialize(final Context context) {
		if (DebugLog.isEnabled()) {
			DebugLog.debug("开始初始化操作>>>startInit");
		}

		// Returns early only after a previous call has fully completed, because initialized turns
		// true only in the final locked block.
		if (initialized) {
			if (DebugLog.isEnabled()) {
				DebugLog.warn("已经调用过此方法了");
			}
			return;
		}
		StatisticFacade.init(context);

		StatConfig.init(context);
		
		// A caller-assigned appKey is kept; only an empty one is read through
		// PrefsHelper.getMetaValue under MAPBAR_STAT_APPKEY.
		if (TextUtils.isEmpty(appKey)) {
			appKey = PrefsHelper.getMetaValue(context, "MAPBAR_STAT_APPKEY");
		}

		DatabaseHelper.init(context);

		DebugLog.init(context.getApplicationContext());

		ConfigLoader.load(context);

		// The queue must exist before any record method adds to it and before the drain in the
		// final locked block.
		pendingLogs = new EntityQueue<LogRecord>();

		flushThread = new LogWriterThread();
		flushThread.start();

		// 本地设备基础数据的初始化
		if (DebugLog.isEnabled()) {
			DebugLog.debug("初始化基础数据>>>initBasicData");
		}
		macAddress = DeviceIdProvider.getMac(context);
		guid = GUIDController.getRandomGUID(context);
		// Stores 0 when isFirstUsed reports true and 1 otherwise; the check below treats 0 as the
		// first use.
		firstUseFlag = GUIDController.isFirstUsed(context, "mobstat") ? 0 : 1;
		// 对渠道信息进行赋值, 如果有来自外部的赋值, 就使用它
		channel = channelOverride == null ? PrefsHelper.getMetaValue(context, "MAPBAR_CHANNEL") : channelOverride;

		// An empty sessionId gets a fresh hashed id from makeSessionId, while a non-empty one is
		// passed through LogConverter.md5 instead of being replaced.
		if (TextUtils.isEmpty(sessionId)) {
			// 如果没有sessionID，生成新的sessionID
			sessionId = makeSessionId(context, appKey, System.currentTimeMillis());
			if (DebugLog.isEnabled()) {
				DebugLog.debug("initBasicData 方法中 resumeSid 为空，生成新的sid>>>" + sessionId);
			}
		} else {
			// 将已有的sessionID做MD5加密，生成新的sessionID
			sessionId = LogConverter.md5(sessionId);
			if (DebugLog.isEnabled()) {
				DebugLog.debug("initBasicData 方法中 resumeSid 不为空时，将其进行MD5加密，结果为>>>" + sessionId);
			}
		}

		// firstSessionId keeps the first id assigned in this process; createSession also sets it
		// only while it is still null.
		if (firstSessionId == null) {
			firstSessionId = sessionId;
		}
		// 如果当前用户是第一次使用应用，记录已经使用过
		if (firstUseFlag == 0) {
			// Marks the first use so later runs read firstUseFlag as 1.
			GUIDController.firstUse(context, "mobstat");
		}

		installCrashHandler(context);

		long delay = getSessionTimeout();

		// new Handler() binds to the calling thread's Looper, so initialize must run on a thread
		// that has one, such as the main thread.
		Handler handler = new Handler();
		// The first upload check runs 30,000 ms after initialization, with true, unlike the
		// per-record calls, which pass false.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				StatisticUploader.startUploadIfDue(context, true);
			}
		}, delay);
		// sdkReady is set before the locked drain. Callers that see it true skip the lock and
		// record straight away, while callers already blocked on the lock record after the
		// buffered logs are drained.
		sdkReady = true;

		synchronized (lock) {
			StatisticFacade.drainLogQueue(pendingLogs);
			initialized = true;
		}
	}

	/**
	 * Gets the session timeout.
	 *
	 * @return the session timeout
	 */
	public static int getSessionTimeout() {
		// A fixed 30,000 ms that serves both as the delay of the first upload check and as the
		// page gap that starts a new session.
		return 30000;
	}

	/**
	 * Inits the sdk.
	 *
	 * @param context
	 *            the context
	 */
	private static void initSdk(final Context context) {
		// Lazy initialization used by the record methods when sdkReady is still false. Unlike
		// initialize, it always rereads appKey and opens a full session through createSession. It
		// does not drain the facade buffer and never sets initialized.
		if (DebugLog.isEnabled()) {
			DebugLog.debug("SDK初始化方法>>>init  ");
		}
		StatConfig.init(context);
		appKey = PrefsHelper.getMetaValue(context, "MAPBAR_STAT_APPKEY");

		DatabaseHelper.init(context);

		DebugLog.init(context.getApplicationContext());

		ConfigLoader.load(context);

		pendingLogs = new EntityQueue<LogRecord>();

		flushThread = new LogWriterThread();
		flushThread.start();

		// 本地设备基础数据的初始化
		if (DebugLog.isEnabled()) {
			DebugLog.debug("SDK初始化过程中进行的数据初始化>>>initData  297");
		}
		macAddress = DeviceIdProvider.getMac(context);
		guid = GUIDController.getRandomGUID(context);
		firstUseFlag = GUIDController.isFirstUsed(context, "mobstat") ? 0 : 1;
		channel = channelOverride == null ? PrefsHelper.getMetaValue(context, "MAPBAR_CHANNEL") : channelOverride;

		// Must follow the queue creation above, because createSession adds its launch and empty
		// terminate records to pendingLogs.
		createSession(context);

		installCrashHandler(context);

		long delay = getSessionTimeout();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				StatisticUploader.startUploadIfDue(context, true);
			}
		}, delay);
		sdkReady = true;
	}

	/**
	 * On page start.
	 *
	 * @param context
	 *            the context
	 * @param pageName
	 *            the page name
	 */
	protected static void onPageStart(Context context, String pageName) {
		// With sdkReady set, the page is recorded directly. Otherwise the lock makes the
		// initialized check and the choice between buffering in StatisticFacade and recording
		// atomic with the final drain in initialize.
		if (sdkReady) {
			recordPageStart(context, pageName);
		} else {
			synchronized (lock) {
				if (!initialized) {
					StatisticFacade.addTerminal(context, pageName);
				} else {
					recordPageStart(context, pageName);
				}
			}
		}
	}

	/** 页面进入的时间. */
	private static long pageStartTime;

	/** 页面离开的时间. */
	private static long pageEndTime;

	/**
	 * Record page start.
	 *
	 * @param context
	 *            the context
	 * @param pageName
	 *            the page name
	 */
	private static void recordPageStart(Context context, String pageName) {
		// Reached directly from a dispatcher, so the SDK is brought up lazily here if neither
		// initialization has completed.
		if (!sdkReady) {
			initSdk(context);
		}
		pageStartTime = System.currentTimeMillis();
		// A pageEndTime of 0 means no page has ended yet in this session. Otherwise a gap of at
		// least the session timeout starts a new session: an end at 10,000 and a start at 45,000
		// gives 35,000 ≥ 30,000.
		if (pageEndTime != 0) {
			long duration = pageStartTime - pageEndTime;
			if (duration >= getSessionTimeout()) {
				createSession(context);
				pageEndTime = 0;
			}
		}
		HashMap<String, Long> terminateMap = new HashMap<String, Long>();
		String pageKey;
		// Page names are cut to 50 characters; an empty name falls back to the class name of the
		// passed context, for example the Activity's class.
		if (!TextUtils.isEmpty(pageName)) {
			pageKey = pageName.length() > 50 ? pageName.substring(0, 50) : pageName;
		} else {
			pageKey = context.getClass().getName();
		}
		// Each visit is a one-entry map of page key to 0L. It is appended to the activities list
		// of the sessionInfo that createSession built, and recordTerminate serializes that list.
		terminateMap.put(pageKey, 0l);
		sessionInfo.activities.add(terminateMap);

		// Writing the terminate record immediately keeps the stored page list current even if the
		// process ends before the page is left.
		onTerminate(context);

		StatisticUploader.startUploadIfDue(context, false);

		if (DebugLog.isEnabled()) {
			DebugLog.info("收集页面名称信息：" + pageName);
		}
	}

	/**
	 * On page end.
	 *
	 * @param context
	 *            the context
	 */
	protected static void onPageEnd(Context context) {
		// Same dispatch as onPageStart; before initialization completes, the facade's onPause
		// receives the call.
		if (sdkReady) {
			recordPageEnd(context);
		} else {
			synchronized (lock) {
				if (!initialized) {
					StatisticFacade.onPause(context);
				} else {
					recordPageEnd(context);
				}
			}
		}
	}

	/**
	 * Record page end.
	 *
	 * @param context
	 *            the context
	 */
	private static void recordPageEnd(Context context) {
		// The next recordPageStart compares against this time to decide whether to open a new
		// session.
		pageEndTime = System.currentTimeMillis();
		// Rewrites the stored terminate record so it reflects the latest activities.
		onTerminate(context);
		if (DebugLog.isEnabled()) {
			DebugLog.info("收集页面持续时间：" + (pageEndTime - pageStartTime));
		}
	}

	/**
	 * On event.
	 *
	 * @param context
	 *            the context
	 * @param eventId
	 *            the event id
	 * @param label
	 *            the label
	 * @param acc
	 *            the acc
	 * @param ct
	 *            the ct
	 */
	protected static void onEvent(Context context, String eventId, String label, int acc, long ct) {
		if (DebugLog.isEnabled()) {
			DebugLog.debug(" 对外接口onEvent()方法的实现，所有的onEvent()API，重载复用该方法>>>onEvent  406");
		}
		// Same dispatch rule as the other entry points: direct when sdkReady, otherwise facade or
		// direct under the lock.
		if (sdkReady) {
			recordEvent(context, eventId, label, acc, ct);
		} else {
			synchronized (lock) {
				if (!initialized) {
					StatisticFacade.addEvent(context, eventId, label, acc, ct);
				} else {
					recordEvent(context, eventId, label, acc, ct);
				}
			}
		}
	}

	/**
	 * Record event.
	 *
	 * @param context
	 *            the context
	 * @param eventId
	 *            the event id
	 * @param label
	 *            the label
	 * @param acc
	 *            the acc
	 * @param ct
	 *            the ct
	 */
	private static void recordEvent(Context context, String eventId, String label, int acc, long ct) {
		// Lazy initialization here happens only when PrefsHelper.shouldInit agrees, so sessionId
		// may still be empty afterward.
		if (!sdkReady) {
			if (PrefsHelper.shouldInit(context)) {
				initSdk(context);
			}
		}

		// Events are dropped silently when there is no session to attach them to.
		if (TextUtils.isEmpty(sessionId)) {
			return;
		}
		EventEntity event = new EventEntity();
		event.deviceTime = System.currentTimeMillis();
		event.serverTime = ServerClock.getInstance(context).getServerTime();
		event.sessionId = sessionId;
		// 事件id和标签限制为50个字符
		if (!TextUtils.isEmpty(eventId) && !TextUtils.isEmpty(label)) {
			event.eventId = eventId.length() > 50 ? eventId.substring(0, 50) : eventId;
			event.eventName = label.length() > 50 ? label.substring(0, 50) : label;
		}
		// A negative count becomes 1, so -3 is stored as 1, while 0 is kept. A negative duration
		// becomes 0.
		acc = acc < 0 ? 1 : acc;
		event.count = acc;
		ct = ct < 0 ? 0 : ct;
		event.duration = ct;
		String eventJson = event.serialize();
		if (DebugLog.isEnabled()) {
			DebugLog.debug(eventJson);
		}

		LogRecord logEntity = new LogRecord();
		logEntity.sessionId = sessionId;
		logEntity.logType = LogType.EVENT;
		logEntity.content = eventJson;
		pendingLogs.add(logEntity);
		// commit writes synchronously; createSession compares this event_time with ter_device_time
		// to find a stale terminate.
		PrefsHelper.getPreferences(context).edit().putLong("event_time", event.deviceTime).commit();

		StatisticUploader.startUploadIfDue(context, false);
		if (DebugLog.isEnabled()) {
			DebugLog.info("手机event数据，并存入数据库");
		}
	}

	/**
	 * On event kv.
	 *
	 * @param context
	 *            the context
	 * @param eventId
	 *            the event id
	 * @param kv
	 *            the keys and values
	 * @param ct
	 *            the ct
	 */
	protected static void onEventKv(Context context, String eventId, HashMap<String, String> kv, long ct) {
		if (DebugLog.isEnabled()) {
			DebugLog.debug(" 对外接口onEventKv()方法的实现，所有的onEventKv()API，重载复用该方法>>>onEventKv  479");
		}
		// Same dispatch rule as onEvent, with StatisticFacade.addEventKv as the buffer.
		if (sdkReady) {
			recordEventKv(context, eventId, kv, ct);
		} else {
			synchronized (lock) {
				if (!initialized) {
					StatisticFacade.addEventKv(context, eventId, kv, ct);
				} else {
					recordEventKv(context, eventId, kv, ct);
				}
			}
		}
	}

	/**
	 * Record event kv.
	 *
	 * @param context
	 *            the context
	 * @param eventId
	 *            the event id
	 * @param kv
	 *            the keys and values
	 * @param ct
	 *            the ct
	 */
	private static void recordEventKv(Context context, String eventId, HashMap<String, String> kv, long ct) {
		// As in recordEvent, lazy initialization depends on PrefsHelper.shouldInit.
		if (!sdkReady) {
			if (PrefsHelper.shouldInit(context)) {
				initSdk(context);
			}
		}

		if (TextUtils.isEmpty(sessionId)) {
			return;
		}

		EventKvEntity eventKv = new EventKvEntity();
		eventKv.deviceTime = System.currentTimeMillis();
		eventKv.serverTime = ServerClock.getInstance(context).getServerTime();
		eventKv.sessionId = sessionId;
		// 事件id限制为50个字符
		if (!TextUtils.isEmpty(eventId)) {
			eventKv.eventId = eventId.length() > 50 ? eventId.substring(0, 50) : eventId;
		}
		// key值限制为50个字符
		if (null != kv) {
			// Iterates over a copy of the key set, so removing and re-putting keys in kv does not
			// throw ConcurrentModificationException.
			java.util.Iterator<String> iter = new ArrayList<String>(kv.keySet()).iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				// Keys longer than 50 characters are replaced by their first 50. Two long keys
				// sharing that prefix collapse into one entry, and HashMap order decides which
				// value stays. The caller's map itself is changed and then stored as params.
				if (key.length() > 50) {
					String newkey = key.substring(0, 50);
					String value = kv.get(key);
					kv.remove(key);
					kv.put(newkey, value);
				}
			}
			eventKv.params = kv;
		}
		ct = ct < 0 ? 0 : ct;
		eventKv.duration = ct;
		String eventJson = eventKv.serialize();
		if (DebugLog.isEnabled()) {
			DebugLog.debug(eventJson);
		}

		LogRecord logEntity = new LogRecord();
		logEntity.sessionId = sessionId;
		logEntity.logType = LogType.EVENTKV;
		logEntity.content = eventJson;
		pendingLogs.add(logEntity);
		PrefsHelper.getPreferences(context).edit().putLong("event_time", eventKv.deviceTime).commit();

		StatisticUploader.startUploadIfDue(context, false);
		if (DebugLog.isEnabled()) {
			DebugLog.info("收集eventKv数据，并存入数据库");
		}
	}

	/**
	 * On error summary.
	 *
	 * @param context
	 *            the context
	 * @param errorType
	 *            the error type
	 * @param errorSummary
	 *            the error summary
	 * @param errorDetailed
	 *            the error detailed
	 */
	protected static void onErrorSummary(Context context, int errorType, String errorSummary, String errorDetailed) {
		// Builds the type line, then the summary, then the details. For example, MOB_ANR with "S"
		// and "D" gives "anr\n!---type-summary---!\nS\n!---summary-details---!\nD". Any other type
		// writes "error" as the first line.
		StringBuilder error = new StringBuilder();
		if (errorType == MapbarMobStat.MOB_ANR) {
			error.append("anr");
		} else {
			error.append("error");
		}
		error.append("\n!---type-summary---!\n");
		error.append(errorSummary);
		error.append("\n!---summary-details---!\n");
		error.append(errorDetailed);
		onErrorContent(context, error.toString());
	}

	/**
	 * On error content.
	 *
	 * @param context
	 *            the context
	 * @param errorContent
	 *            the error content
	 */
	protected static void onErrorContent(Context context, String errorContent) {
		if (DebugLog.isEnabled()) {
			DebugLog.debug("对外接口onError(Context context, String content)方法的实现， 收集特定的异常>>>onError  558");
		}
		// Same dispatch rule as the other entry points, with StatisticFacade.addErrorLog as the
		// buffer.
		if (sdkReady) {
			recordError(context, errorContent);
		} else {
			synchronized (lock) {
				if (!initialized) {
					StatisticFacade.addErrorLog(context, errorContent);
				} else {
					recordError(context, errorContent);
				}
			}
		}
	}

	/**
	 * Record error.
	 *
	 * @param context
	 *            the context
	 * @param content
	 *            the content
	 */
	private static void recordError(Context context, String content) {
		// Empty content produces no record.
		if (TextUtils.isEmpty(content)) {
			return;
		}

		ErrorEntity errorLog = new ErrorEntity();
		errorLog.deviceTime = System.currentTimeMillis();
		errorLog.serverTime = ServerClock.getInstance(context).getServerTime();
		errorLog.content = content;

		LogRecord logEntity = new LogRecord();
		// No sessionId check here, unlike events, so the record carries whatever sessionId
		// currently holds.
		logEntity.sessionId = sessionId;
		logEntity.logType = LogType.ERROR;
		logEntity.content = errorLog.serialize();
		pendingLogs.add(logEntity);

		SharedPreferences.Editor edit = PrefsHelper.getPreferences(context).edit();
		edit.putLong("event_time", errorLog.deviceTime).commit();

		if (DebugLog.isEnabled()) {
			DebugLog.info("收集错误数据，并存入数据库");
		}
	}

	/**
	 * On exception.
	 *
	 * @param context
	 *            the context
	 * @param ex
	 *            the ex
	 */
	protected static void onException(Context context, Exception ex) {
		if (DebugLog.isEnabled()) {
			DebugLog.debug("异常发生时，捕获的异常，不能为空，否则不收集该异常数据>>>onError  608");
		}
		// Same dispatch rule, with StatisticFacade.addException as the buffer.
		if (sdkReady) {
			recordException(context, ex);
		} else {
			synchronized (lock) {
				if (!initialized) {
					StatisticFacade.addException(context, ex);
				} else {
					recordException(context, ex);
				}
			}
		}
	}

	/**
	 * Record exception.
	 *
	 * @param context
	 *            the context
	 * @param ex
	 *            the ex
	 */
	private static void recordException(Context context, Exception ex) {
		// A null exception produces no record.
		if (ex == null) {
			return;
		}
		StringWriter stackTrace = new StringWriter();
		PrintWriter ps = new PrintWriter(stackTrace);
		// printStackTrace writes the full trace, including any cause chain, into the StringWriter
		// that becomes the record's content.
		ex.printStackTrace(ps);

		ErrorEntity errorLog = new ErrorEntity();
		errorLog.deviceTime = System.currentTimeMillis();
		errorLog.serverTime = ServerClock.getInstance(context).getServerTime();
		errorLog.content = stackTrace.toString();
		LogRecord logEntity = new LogRecord();
		logEntity.sessionId = sessionId;
		logEntity.logType = LogType.ERROR;
		logEntity.content = errorLog.serialize();
		pendingLogs.add(logEntity);

		SharedPreferences.Editor edit = PrefsHelper.getPreferences(context).edit();
		edit.putLong("event_time", errorLog.deviceTime).commit();
		if (DebugLog.isEnabled()) {
			DebugLog.info("收集错误数据，并存入数据库");
		}
	}

	/** The flusher. */
	private static LogWriterThread flushThread;

	/** The crash catch enabled. */
	private static boolean crashCatchEnabled = true;

	/**
	 * Installs the crash handler.
	 *
	 * @param context
	 *            the context
	 */
	private static void installCrashHandler(final Context context) {

		// Captures the handler already installed so crashes are passed on to it afterward. Each
		// call wraps whatever handler is current at that moment.
		final Thread.UncaughtExceptionHandler defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		try {
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				// 最近一次崩溃的堆栈信息
				String					lastTrace	= null;

				@Override
				public void uncaughtException(final Thread thread, final Throwable throwable) {
					// The flag is read at crash time, so stopErrorCatch takes effect even after
					// the handler is installed.
					if (crashCatchEnabled) {
						// Recording runs on a new thread, and the default handler below is called
						// only after that thread has finished.
						Thread recorder = new Thread(new Runnable() {

							@Override
							public void run() {
								LogRecord logRecord;

								try {
									StringWriter stackTrace = new StringWriter();
									PrintWriter ps = new PrintWriter(stackTrace);
									throwable.printStackTrace(ps);
									lastTrace = stackTrace.toString();

									ErrorEntity err = new ErrorEntity();
									err.deviceTime = System.currentTimeMillis();
									err.serverTime = ServerClock.getInstance(context).getServerTime();
									err.content = lastTrace;

									logRecord = new LogRecord();
									logRecord.sessionId = sessionId;
									logRecord.logType = LogType.ERROR;
									logRecord.content = err.serialize();
									if (DebugLog.isEnabled()) {
										DebugLog.debug(logRecord.content);
									}
									// Written straight through StatHeader rather than queued on
									// pendingLogs.
									StatHeader.insertLog(logRecord);
									SharedPreferences.Editor edit = PrefsHelper.getPreferences(context).edit();
									// The editor gathers event_time and the terminate times, and
									// all are committed together below.
									edit.putLong("event_time", err.deviceTime);

									// The same LogRecord is reused: switched to TERMINATE with the
									// current sessionInfo and updateFlag 1, then passed to
									// updateLog.
									if (sessionInfo != null) {
										sessionInfo.fillDeviceInfo(context);
										logRecord.logType = LogType.TERMINATE;
										// 把本次Terminate更新入库
										logRecord.content = sessionInfo.serialize();
										if (DebugLog.isEnabled()) {
											DebugLog.debug(logRecord.content);
										}
										logRecord.updateFlag = 1;
										StatHeader.updateLog(logRecord);

										edit.putLong("ter_ntp_time", sessionInfo.serverTime);
										edit.putLong("ter_device_time", sessionInfo.deviceTime);
									}

									edit.commit();
									throwable.printStackTrace();
								} catch (Exception fe) {
									// Failures while recording are only printed, so the crashing
									// thread still reaches the chained handler.
									fe.printStackTrace();
								}
							}
						});
						recorder.start();
						try {
							recorder.join();
						} catch (InterruptedException e) {
							// An interrupted join is printed, and the previous handler is still
							// called.
							e.printStackTrace();
						}
					}
					// 把exception交给默认的handler
					if (defaultExceptionHandler != null) {
						// With no previous handler, nothing further happens after recording.
						defaultExceptionHandler.uncaughtException(thread, throwable);
					}
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * On terminate.
	 *
	 * @param context
	 *            the context
	 */
	protected static void onTerminate(Context context) {
		// Same dispatch rule; before initialization completes, StatisticFacade.onTerminate
		// receives the call.
		if (sdkReady) {
			recordTerminate(context);
		} else {
			synchronized (lock) {
				if (!initialized) {
					StatisticFacade.onTerminate(context);
				} else {
					recordTerminate(context);
				}
			}
		}
	}

	/**
	 * Record terminate.
	 *
	 * @param context
	 *            the context
	 */
	private static void recordTerminate(Context context) {
		// Does nothing until createSession has built sessionInfo.
		if (sessionInfo != null) {

			// A fresh entity takes current device info but shares the activities list of
			// sessionInfo, so it reflects every page added so far.
			SessionEntity session = new SessionEntity();
			session.fillDeviceInfo(context);
			session.setActivities(sessionInfo.activities);

			LogRecord logEntity = new LogRecord();
			logEntity.sessionId = session.sessionId;
			logEntity.logType = LogType.TERMINATE;
			logEntity.content = session.serialize();
			logEntity.sessionEntity = session;
			if (DebugLog.isEnabled()) {
				DebugLog.debug(session.serialize());
			}
			logEntity.updateFlag = 1;
			// Goes straight to StatHeader with updateFlag 1 instead of through pendingLogs.
			StatHeader.updateLog(logEntity);

			SharedPreferences.Editor edit = PrefsHelper.getPreferences(context).edit();
			// These times become the baseline createSession compares event_time against.
			edit.putLong("ter_ntp_time", session.serverTime);
			edit.putLong("ter_device_time", session.deviceTime);
			edit.commit();
		}
	}

	/**
	 * Adds the push id.
	 *
	 * @param key
	 *            the key
	 * @param token
	 *            the token
	 */
	protected static void addPushId(String key, String token) {
		if (DebugLog.isEnabled()) {
			DebugLog.debug("addPushId" + token);
		}
		// Pairs with an empty key or token are ignored. The map is created on first use, both
		// parts are cut to 50 characters, and a repeated key replaces the earlier token.
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(token)) {
			return;
		}
		if (pushIds == null) {
			pushIds = new HashMap<String, String>();
		}
		key = key.length() > 50 ? key.substring(0, 50) : key;
		token = token.length() > 50 ? token.substring(0, 50) : token;
		pushIds.put(key, token);
	}

	/** The launch info. */
	public static LaunchEntity launchInfo;

	/** The session info. */
	public static SessionEntity sessionInfo;

	/** The last session tag. */
	public static String lastSessionTag;

	/** The push ids. */
	public static HashMap<String, String> pushIds;

	/** The launch pending. */
	public static boolean launchPending = true;

	/**
	 * Creates the session.
	 *
	 * @param context
	 *            the context
	 */
	private static void createSession(Context context) {
		if (DebugLog.isEnabled()) {
			DebugLog.debug(" 产生新的session，，产生session是判断terminate数据是否丢失>>>createSession  815");
		}
		// The previous session's id, used to find and repair its terminate record.
		String lastSid = PrefsHelper.getPreferences(context).getString("last_sid", "");
		// The facade stores its session id before initialize hashes it; rows hold the hashed id.
		if (!PrefsHelper.getPreferences(context).getBoolean("is_last_sid_md5ed", true)) {
			lastSid = LogConverter.md5(lastSid);
		}
		// Both default to 0, so with no saved times nothing is repaired.
		long terTime = PrefsHelper.getPreferences(context).getLong("ter_device_time", 0);
		long eventTime = PrefsHelper.getPreferences(context).getLong("event_time", 0);

		// For example, ter_device_time 1,000 with event_time 5,000 means events followed the last
		// terminate write, so that terminate is rebuilt.
		if (eventTime > terTime) { // 事件记录时间晚于terminate时间, 说明上次的terminate数据丢失
			// Restores the last terminate stored for that id with the saved device and server
			// times, then queues it with updateFlag 1.
			SessionEntity terminate = StatHeader.queryLastTerminate(lastSid);
			terminate.deviceTime = PrefsHelper.getPreferences(context).getLong("ter_device_time", 0);
			terminate.serverTime = PrefsHelper.getPreferences(context).getLong("ter_ntp_time", 0);

			LogRecord logEntity = new LogRecord();
			logEntity.sessionId = lastSid;
			logEntity.content = terminate.serialize();
			logEntity.logType = LogType.TERMINATE;
			logEntity.updateFlag = 1;

			pendingLogs.add(logEntity);
		}

		// 1) 生成新的sessionID
		sessionId = makeSessionId(context, appKey, System.currentTimeMillis());
		if (firstSessionId == null) {
			firstSessionId = sessionId;
		}

		// 2) 生成新的Launch数据，沿用上次的位置信息
		LaunchEntity old = launchInfo;
		// The new launch takes fresh device info but carries over the previous launch's location,
		// with the address cut to 50 characters.
		launchInfo = new LaunchEntity();
		launchInfo.fillDeviceInfo(context);
		if (null != old) {
			launchInfo.latitude = old.latitude;
			launchInfo.longitude = old.longitude;
			launchInfo.altitude = old.altitude;
			launchInfo.accuracy = old.accuracy;
			launchInfo.coordType = old.coordType;
			if (null != old.address) {
				String address = old.address;
				address = address.length() > 50 ? address.substring(0, 50) : address;
				launchInfo.address = address;
			}
		}

		if (DebugLog.isEnabled()) {
			DebugLog.debug(launchInfo.serialize());
		}

		// 3) 收集Launch数据，并存入数据库
		LogRecord logEntity = new LogRecord();
		logEntity.sessionId = sessionId;
		logEntity.logType = LogType.LAUNCH;
		logEntity.content = launchInfo.serialize();
		pendingLogs.add(logEntity);

		// 4) 收集Terminate数据（空），并存入数据库
		sessionInfo = new SessionEntity();
		sessionInfo.fillDeviceInfo(context);
		ArrayList<HashMap<String, Long>> terminateList = new ArrayList<HashMap<String, Long>>();
		sessionInfo.setActivities(terminateList);
		logEntity = new LogRecord();
		logEntity.sessionId = sessionId;
		logEntity.logType = LogType.TERMINATE;
		logEntity.content = sessionInfo.serialize();
		pendingLogs.add(logEntity);
		// Reopens the single location update that recordLocation allows per session.
		launchPending = true;

		// 5) 记录本次sessionID和terminate时间，用于下次判断terminate是否丢失
		SharedPreferences.Editor edit = PrefsHelper.getPreferences(context).edit();
		// Storing the hashed id with is_last_sid_md5ed true keeps the next createSession from
		// hashing it again.
		edit.putString("last_sid", sessionId);
		edit.putBoolean("is_last_sid_md5ed", true);
		edit.putLong("ter_ntp_time", sessionInfo.serverTime);
		edit.putLong("ter_device_time", sessionInfo.deviceTime);
		edit.commit();
		
		if (DebugLog.isEnabled()) {
			DebugLog.info("创建Session，存储Launch和Terminate数据");
		}
	}

	/**
	 * On location.
	 *
	 * @param latitude
	 *            the latitude
	 * @param longitude
	 *            the longitude
	 * @param altitude
	 *            the altitude
	 * @param accuracy
	 *            the accuracy
	 * @param coordType
	 *            the coord type
	 * @param address
	 *            the address
	 */
	protected static void onLocation(double latitude, double longitude, double altitude, double accuracy, long coordType, String address) {
		// Same dispatch rule, with StatisticFacade.addLaunch as the buffer.
		if (sdkReady) {
			recordLocation(latitude, longitude, altitude, accuracy, coordType, address);
		} else {
			synchronized (lock) {
				if (!initialized) {
					StatisticFacade.addLaunch(latitude, longitude, altitude, accuracy, coordType, address);
				} else {
					recordLocation(latitude, longitude, altitude, accuracy, coordType, address);
				}
			}
		}
	}

	/**
	 * Record location.
	 *
	 * @param latitude
	 *            the latitude
	 * @param longitude
	 *            the longitude
	 * @param altitude
	 *            the altitude
	 * @param accuracy
	 *            the accuracy
	 * @param coordType
	 *            the coord type
	 * @param address
	 *            the address
	 */
	private static void recordLocation(double latitude, double longitude, double altitude, double accuracy, long coordType, String address) {
		// Needs a launch from createSession, and only one location is taken per session:
		// launchPending turns false below and only createSession sets it true again.
		if (launchInfo == null) {
			return;
		}
		if (!launchPending) {
			return;
		}
		// A copy with the same time, session and info fields as the current launch plus the new
		// location; launchInfo itself is left as it was.
		LaunchEntity launchInfo4Loc = new LaunchEntity();
		launchInfo4Loc.deviceTime = launchInfo.deviceTime;
		launchInfo4Loc.serverTime = launchInfo.serverTime;
		launchInfo4Loc.sessionId = launchInfo.sessionId;
		launchInfo4Loc.info = launchInfo.info;

		launchInfo4Loc.latitude = latitude;
		launchInfo4Loc.longitude = longitude;
		launchInfo4Loc.altitude = altitude;
		launchInfo4Loc.accuracy = accuracy;
		launchInfo4Loc.coordType = coordType;
		if (null != address) {
			address = address.length() > 50 ? address.substring(0, 50) : address;
		}
		launchInfo4Loc.address = address;
		LogRecord logEntity = new LogRecord();
		logEntity.sessionId = launchInfo4Loc.sessionId;
		logEntity.logType = LogType.LAUNCH;
		logEntity.content = launchInfo4Loc.serialize();
		logEntity.launchEntity = launchInfo4Loc;
		// Marked with updateFlag 1, as are the terminate records in this class, and queued on
		// pendingLogs.
		logEntity.updateFlag = 1;
		pendingLogs.add(logEntity);
		launchPending = false;
	}

	/**
	 * 生成SessionID：时间戳(毫秒) + appKey + 设备唯一标识，再做哈希。
	 *
	 * @param context
	 *            the context
	 * @param appKey
	 *            the app key
	 * @param timeMillis
	 *            the time in milliseconds
	 * @return the session id
	 */
	private static String makeSessionId(Context context, String appKey, long timeMillis) {
		if (DebugLog.isEnabled()) {
			DebugLog.debug("makeSessionID  939");
		}
		// Concatenates time, appKey and device id before hashing. For example, 1000, "k" and "id"
		// give "1000kid". A null appKey or device id is appended as the text "null" by
		// StringBuilder.
		StringBuilder sessionID = new StringBuilder();
		sessionID.append(timeMillis);
		sessionID.append(appKey);
		// 获取设备的唯一标识，仅可获得mac或者IMEI，可能为空
		String deviceId = getDeviceId(context);
		sessionID.append(deviceId);
		String sid = SessionIdHasher.hash(sessionID.toString());
		if (DebugLog.isEnabled()) {
			DebugLog.debug("生成SessionID,sid=" + sid);
		}
		return sid;
	}

	/**
	 * 获得设备唯一标识.
	 *
	 * @param context
	 *            the context
	 * @return the device id
	 */
	public static String getDeviceId(Context context) {
		if (DebugLog.isEnabled()) {
			DebugLog.debug("getID>>>获得设备唯一标识");
		}
		// The MAC address comes first; if it is empty, the IMEI is used, and the result may be
		// null.
		String deviceId = DeviceIdProvider.getMac(context);
		if (TextUtils.isEmpty(deviceId)) {
			// 若mac地址拿不到，使用IMEI
			deviceId = DeviceIdProvider.getImei(context);
			if (deviceId != null) {
				if (DebugLog.isEnabled()) {
					DebugLog.debug("将IMEI作为SessionID的一部分，IMEI=" + deviceId);
				}
			} else {
				deviceId = null;
			}
		} else {
			if (DebugLog.isEnabled()) {
				DebugLog.debug("将mac作为SessionID的一部分，mac=" + deviceId);
			}
		}
		return deviceId;
	}

	/**
	 * Stops catching error.
	 */
	public static void stopErrorCatch() {
		if (DebugLog.isEnabled()) {
			DebugLog.debug("stopCatchError");
		}
		// The handler stays installed and still forwards crashes to the previous handler; only the
		// recording step is skipped.
		crashCatchEnabled = false;
	}

	/** The channel override. */
	private static String channelOverride = null;

	/**
	 * Sets the channel.
	 *
	 * @param channel
	 *            the new channel
	 */
	public static void setChannel(String channel) {
		// channel is assigned only in initialize and initSdk, so a new value applies at the next
		// of those calls.
		channelOverride = channel;
	}

	/**
	 * volatile makes a write from one thread visible to reads on other threads without locking.
	 */
	public static volatile boolean uploading = false;

	private static boolean debugFlag = false;
}
