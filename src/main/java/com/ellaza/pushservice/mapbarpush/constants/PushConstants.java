/*
 * Shared string keys and Android broadcast action names for the push client. The lower-case key
 * constants name fields such as device id, api key, message id, title and the bell, shake and
 * clear notification flags. The upper-case REQUEST_CODE, RESPONSE_CODE and RESULT_STR keys name
 * result fields. The three action strings identify broadcasts for received messages, clicked
 * notifications and callbacks. A sender and a receiver match only if both use the same constant,
 * so changing a value here changes what every side must send and read.
 */
package com.ellaza.pushservice.mapbarpush.constants;

public class PushConstants {
	/**版本号**/
	public static final String VERSION_CODE = "versionCode";
	/**应用列表**/
	public static final String APPLIST = "appList";
	/**api key**/
	public static final String APIKEY = "apiKey";
	/**设备id**/
	public static final String DEVICE_ID = "deviceId";
	/**通知栏标签**/
	public static final String TAG_ID = "name";
	
	/**
	 * Keys for a message's status, its body and its extra payload.
	 */
	public static final String STATUS = "status";
	public static final String CONTENT = "content";
	public static final String CUSTOM_CONTENT = "customContent";
	//type:msg/notice/HT8OP8M
	public static final String TYPE = "type";
	public static final String MESSAGE_TYPE = "messageType";
	public static final String MESSAGE_ID = "messageId";
	//通知类型
	public static final String BELLABLE = "bellable";
	/**
	 * SHAKEABLE and CLEARABLE belong with BELLABLE above as notification flag keys.
	 */
	public static final String SHAKEABLE = "shakeable";
	public static final String CLEARABLE = "clearable";
	public static final String TITLE = "title";
	/**
	 * Keys for when a message was published, its icon, and the city, device and region it refers
	 * to.
	 */
	public static final String PUBLISH_TIME = "publishTime";
	public static final String ICON = "icon";
	public static final String CITY = "city";
	public static final String DEVICE_NAME = "deviceName";
	public static final String REGION_NAME = "regionName";
	public static final String TIME = "time";
	//result
	public static final String REQUEST_CODE = "REQUEST_CODE";
	/**
	 * RESPONSE_CODE and RESULT_STR pair with REQUEST_CODE above; their values are upper case,
	 * unlike the keys above.
	 */
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESULT_STR = "RESULT_STR";
	//broadcast action
	/**消息接收**/
	public static final String MESSAGE_RECEIVED_ACTION = "com.ellaza.android.pushservice.action.MESSAGE";
	/**通知点击**/
	public static final String NOTIFICATION_CLICKED_ACTION = "com.ellaza.android.pushservice.action.notification.CLICK";
	/**回调**/
	public static final String CALLBACK_RECEIVED_ACTION = "com.ellaza.android.pushservice.action.CALLBACK";
	
}
