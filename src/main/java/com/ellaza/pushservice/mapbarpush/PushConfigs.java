package com.ellaza.pushservice.mapbarpush;

/**
 * @ClassName: PushConfigs
 * @Description: 定义参数类
 */
public class PushConfigs {
	/**
	 * 应用列表广播名
	 */
	public static final String SEND_APP_LIST_ACTION = "com.ellaza.android.pushservice.action.APPLIST";
	/**
	 * 收到消息广播名
	 */
	public static final String SUCCEED_RECEIVED_ACTION = "com.ellaza.android.pushservice.action.SUCCEED";
	/**
	 * 推送服务名
	 */
	public static final String PUSH_SERVICE_NAME = "com.ellaza.pushservice.mapbarpush.service.MapbarPushService";
	/**
	 * 推送守护服务名
	 */
	public static final String PUSH_DAEMON_SERVICE_NAME = "com.ellaza.pushservice.mapbarpush.service.MapbarPushDaemonService";
	/**
	 * 调试标识
	 */
	public static boolean isDebug = false;
	/**
	 * 默认apikey
	 */
	public static String DEFAULT_APIKEY = "";
	/**
	 * 地址
	 */
	public static String ESB_ADDRESS = "203.0.113.10:9010";
	/**
	 * 定位间隔30分钟
	 */
	public static long DEFAULT_LOCATION_TIME = 1800000l;
	/**
	 * host地址(请求服务器的http请求地址)，以下各URL在请求时接在它后面
	 */
	public static String HOST_ADDRESS = "http://push.example/sendbox/push/push-web/";
	/**
	 * 设置开启推送服务URL
	 */
	public static final String SETTING_PERMISSION_URL = "device/permission?";
	/**
	 * 设置tag的URL
	 */
	public static final String SETTING_TAG_URL = "tag/setAppTag?";
	/**
	 * 删除tag的URL
	 */
	public static final String DELETE_TAG_URL = "tag/deleteAppTag?";
	/**
	 * 获取用户标签列表
	 */
	public static final String GET_TAGS_URL = "tag/getAppTags?";
	/**
	 * 当前使用的activity名称
	 */
	public static String WHAT_ACTIVITY_NAME = "WHAT_ACTIVITY_NAME";
	/**
	 * 当前使用的自定义者用户配置文件
	 */
	public static final String SHARED_PREFERENCE_NAME = "mapbarpush_preferences";
	/**
	 * 通知
	 */
	public static final String SETTINGS_NOTIFICATION_ENABLED = "SETTINGS_NOTIFICATION_ENABLED";
	/**
	 * 声音
	 */
	public static final String SETTINGS_SOUND_ENABLED = "SETTINGS_SOUND_ENABLED";
	/**
	 * 震动
	 */
	public static final String SETTINGS_VIBRATE_ENABLED = "SETTINGS_VIBRATE_ENABLED";
	/**
	 * 判断网络是否改变的事件名
	 */
	public static final String NET_CHANGED_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	
}
