package com.ellaza.android.statistics.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ellaza.android.statistics.DebugLog;
import com.ellaza.android.statistics.EventRecorder;

import java.util.HashMap;

public class MapbarMobStat {
	private static Context context = null;

	private static String pageName = null;

	/**
	 * state is -1 until prestrain reads "TEC_STATE" (default 0). EventRecorder is called only when
	 * state is 0, while MapbarStatistic is always called.
	 */
	private static int state = -1;

	public static final int MOB_ERROR = 0;
	public static final int MOB_ANR = 1;
	public static final String PUSH_TYPE_BAIDU = "baidu";
	public static final String PUSH_TYPE_IXINTUI = "ixintui";

	/**
	 * 设置当前引擎的版本号
	 * 
	 * @param version
	 */
	public static void setEngineVersion(String version) {
		MapbarStatistic.lastSessionTag = version;
	}

	/**
	 * 外部调用此方法，完成数据即将入库的准备
	 * 
	 * @param context
	 *            上下文
	 */
	public static void readyToStatistic(Context context) {
		MapbarStatistic.initialize(context);
	}

	/**
	 * 记录页面开始调用的地方，一般是onResume（）中调用方法<br>
	 * 
	 * @param context
	 *            上下文
	 * @param pageName
	 */
	public static void onPageStart(Context context, String pageName) {
		// Only the first context is kept. Later calls do not replace it.
		if (MapbarMobStat.context == null) {
			MapbarMobStat.context = context;
		}

		// The name is stored so that onPageEnd and onKill report the page started last.
		MapbarMobStat.pageName = pageName;

		if (MapbarMobStat.state == 0) {
			try {
				// EventRecorder gets onResume before onPageStart. onPageEnd reverses this order.
				EventRecorder.onResume(context);
				EventRecorder.onPageStart(pageName);
			} catch (Exception e) {
				Log.e("MobStat", "onPageStart", e);
			}
		}
		MapbarStatistic.onPageStart(context, pageName);
	}

	/**
	 * 记录页面结束调用的地方，一般是onPause（）中调用方法
	 * 
	 * @param context
	 *            上下文
	 * @param pageName
	 */
	public static void onPageEnd(Context context, String pageName) {
		if (MapbarMobStat.state == 0) {
			try {
				// This uses the stored page name, not the pageName argument.
				EventRecorder.onPageEnd(MapbarMobStat.pageName);
				EventRecorder.onPause(context);
			} catch (Exception e) {
				Log.e("MobStat", "onPageEnd", e);
			}
		}
		MapbarStatistic.onPageEnd(context);
	}

	/**
	 * 从任务管理器中杀死APP时调用
	 * 
	 * @param context
	 */
	public static void onKill(Context context) {
		// The current page is ended before the kill and terminate records.
		onPageEnd(context, pageName);
		if (MapbarMobStat.state == 0) {
			try {
				EventRecorder.onKillProcess(context);
			} catch (Exception e) {
				Log.e("MobStat", "onKill", e);
			}
		}
		MapbarStatistic.onTerminate(context);
	}

	/**
	 * 纪录事件发生的地方<br>
	 * 
	 * @param context
	 *            上下文<br>
	 * @param key
	 *            发生事件的类别<br>
	 * @param label
	 *            类别的具体事件内容<br>
	 */
	public static void onEvent(Context context, String key, String label) {
		if (MapbarMobStat.state == 0) {
			try {
				HashMap<String, String> kvs = new HashMap<String, String>();
				// The label is sent as a one-entry map under the key "mapbar_event".
				kvs.put("mapbar_event", label);
				EventRecorder.onEvent(context, key, kvs);
			} catch (Exception e) {
				Log.e("MobStat", "onEvent", e);
			}
		}
		MapbarStatistic.onEvent(context, key, label, 1, 0);
	}

	/**
	 * 纪录事件发生的地方<br>
	 * 
	 * @param context
	 *            上下文<br>
	 * @param key
	 *            发生事件的类别<br>
	 * @param label
	 *            类别的具体事件内容<br>
	 * @param acc
	 *            该事件发生的次数<br>
	 */
	public static void onEvent(Context context, String key, String label,
			int acc) {
		if (MapbarMobStat.state == 0) {
			try {
				HashMap<String, String> kvs = new HashMap<String, String>();
				kvs.put("mapbar_event", label);
				// With acc of 0 or less EventRecorder gets no event, but MapbarStatistic still
				// receives acc unchanged.
				for (int i = 0; i < acc; i++) {
					EventRecorder.onEvent(context, key, kvs);
				}
			} catch (Exception e) {
				Log.e("MobStat", "onEvent", e);
			}
		}
		MapbarStatistic.onEvent(context, key, label, acc, 0);
	}

	/**
	 * 用于纪录一些需要计时的事件
	 * 
	 * @param context
	 *            上下文
	 * @param key
	 *            发生事件的类别
	 * @param label
	 *            类别的具体事件内容
	 * @param value
	 *            事件的数值<br>
	 */
	public static void onEvent(Context context, String key, String label,
			long value) {
		if (MapbarMobStat.state == 0) {
			try {
				HashMap<String, String> kvs = new HashMap<String, String>();
				kvs.put("mapbar_event", label);
				// The cast keeps the low 32 bits, so 4294967297L arrives as 1. MapbarStatistic
				// gets the full long.
				EventRecorder.onEventValue(context, key, kvs, (int) value);
			} catch (Exception e) {
				Log.e("MobStat", "onEvent", e);
			}
		}
		MapbarStatistic.onEvent(context, key, label, 1, value);
	}

	/**
	 * 用于纪录一些需要多个参数标记的事件<br>
	 * 
	 * @param context
	 *            上下文
	 * @param key
	 *            发生事件的类别
	 * @param kv
	 *            事件的 k-v 键值对
	 */
	public static void onEventKv(Context context, String key,
			HashMap<String, String> kv) {
		if (MapbarMobStat.state == 0) {
			try {
				EventRecorder.onEvent(context, key, kv);
			} catch (Exception e) {
				Log.e("MobStat", "onEventKv", e);
			}
		}
		MapbarStatistic.onEventKv(context, key, kv, 0);
	}

	/**
	 * 用于纪录一些需要多个参数标记的数值事件<br>
	 * 
	 * @param context
	 *            上下文
	 * @param key
	 *            发生事件的类别
	 * @param kv
	 *            事件的 k-v 键值对
	 * @param value
	 *            事件的数值
	 */
	public static void onEventKv(Context context, String key,
			HashMap<String, String> kv, long value) {
		if (MapbarMobStat.state == 0) {
			// Same int cast as in onEvent. MapbarStatistic receives the full value.
			int acc = (int) value;
			try {
				EventRecorder.onEventValue(context, key, kv, acc);
			} catch (Exception e) {
				Log.e("MobStat", "onEventKv", e);
			}
		}
		MapbarStatistic.onEventKv(context, key, kv, value);
	}

	/**
	 * 停止异常捕捉
	 */
	public static void stopCatchError() {
		if (MapbarMobStat.state == 0) {
			EventRecorder.setCatchUncaughtExceptions(false);
		}
		MapbarStatistic.stopErrorCatch();
	}

	/**
	 * 当发生异常时记录日志，需要将该异常的上下文信息包含到内容中传过来
	 * 
	 * @param context
	 * @param content
	 *            异常的上下文内容
	 */
	public static void onError(Context context, String content) {
		if (MapbarMobStat.state == 0) {
			try {
				EventRecorder.reportError(context, content);
			} catch (Exception e) {
				Log.e("MobStat", "onError", e);
			}
		}
		MapbarStatistic.onErrorContent(context, content);
	}

	/**
	 * 当发生异常或ANR时记录日志，需要将该异常的特征、堆栈、上下文信息包含到内容中传过来
	 * 
	 * @param context
	 * @param head
	 *            MOB_ERROR 或 MOB_ANR
	 * @param sign
	 *            异常的标识
	 * @param content
	 *            异常信息
	 */
	public static void onError(Context context, int head, String sign,
			String content) {
		// Any other head throws before anything is recorded.
		if (head != MOB_ERROR && head != MOB_ANR) {
			throw new RuntimeException("error head");
		}

		// Only MOB_ANR is forwarded to EventRecorder. MOB_ERROR goes only to MapbarStatistic.
		if (MapbarMobStat.state == 0 && head != MOB_ERROR) {
			try {
				EventRecorder.reportError(context, content);
			} catch (Exception e) {
				Log.e("MobStat", "onError", e);
			}
		}
		MapbarStatistic.onErrorSummary(context, head, sign, content);
	}

	/**
	 * 当发生异常时记录日志,打印输出异常信息
	 * 
	 * @param context
	 * @param e
	 *            异常实例
	 */
	public static void onError(Context context, Exception e) {
		if (MapbarMobStat.state == 0) {
			try {
				EventRecorder.reportException(context, e);
			} catch (Exception ex) {
				Log.e("MobStat", "onError", e);
			}
		}
		MapbarStatistic.onException(context, e);
	}

	public static void addPushId(String pushType, String pushUuid) {
		MapbarStatistic.addPushId(pushType, pushUuid);
	}

	/**
	 * 预加载
	 * 
	 * @param context
	 */
	public static void prestrain(Context context) {
		// This must run before the other calls for events to reach EventRecorder.
		SharedPreferences preference = context.getSharedPreferences(
				"mob_preference", Context.MODE_PRIVATE);
		state = preference.getInt("TEC_STATE", 0);

		EventRecorder.setActivityDurationTrack(false);
	}

	/**
	 * 设置当前的定位信息
	 * 
	 * @param longitude
	 *            经度
	 * @param latitude
	 *            纬度
	 * @param altitude
	 *            高度
	 * @param accuracy
	 *            精度
	 * @param action
	 *            调用动作
	 * @param uuid
	 */
	public static void setLocationInfo(double longitude, double latitude,
			double altitude, double accuracy, long action, String uuid) {
		MapbarStatistic.onLocation(latitude, longitude, altitude, accuracy,
				action, uuid);
	}

	public static void enableDebug() {
		if (MapbarMobStat.state == 0) {
			try {
				EventRecorder.setDebugMode(true);
			} catch (Exception e) {
				Log.e("MobStat", "enableDebug", e);
			}
		}
		// Debug logging is turned on whatever the state is.
		DebugLog.setEnabled(true);
	}

	/**
	 * 设置运营渠道号<br>
	 * 若不设置，版本信息中的渠道号则会为空
	 * 
	 * @param channelName
	 *            渠道号
	 */
	public static void setChannel(String channelName) {
		MapbarStatistic.setChannel(channelName);
	}

	/**
	 * 获取当前设备时间
	 * 
	 * @return 当前的时间
	 */
	public static long getTime() {
		return System.currentTimeMillis();
	}
}
