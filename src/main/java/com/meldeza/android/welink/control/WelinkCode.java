/*
 * Shared integer constants for connection types, device flags, error codes, status events,
 * message-service errors, data codecs and authorization modes. Some groups share the same numbers,
 * so a value is only meaningful together with the field it is stored in.
 */
package com.meldeza.android.welink.control;

public interface WelinkCode {

	
	/*连接方式*/
	public static final int WELINK_CONNECT_USB = 0x0;
	public static final int WELINK_CONNECT_WIFI = 0x1;
	public static final int WELINK_CONNECT_BT = 0x2;

	public static final int DEVICE_FLAG_NONE = 0x0;
	public static final int DEVICE_FLAG_IOS = 0x1;
	public static final int DEVICE_FLAG_ANDROID = 0x2;
	public static final int DEVICE_FLAG_WIFI_LOCAL = 0x3;
	public static final int DEVICE_FLAG_WIFI = 0x4;
	
	public static final int ERROR_CODE_NONE = 0x0;
	/**
	 * WelinkAuthorizer uses NOROOT (1) as its reset value and for an unparseable license. NODEVICE
	 * (2) equals its expiry code, and APPOINT_VERSION (4) equals its id-mismatch code.
	 */
	public static final int ERROR_CODE_NOROOT = 0x1;
	public static final int ERROR_CODE_NODEVICE = 0x2;
	public static final int ERROR_CODE_NOTSUPPORT = 0x3;
	public static final int ERROR_CODE_APPOINT_VERSION = 0x4;
	public static final int ERROR_CODE_INSTALL = 0x5;
	
	public static final int STATUS_NONE = 0x0;
	public static final int STATUS_CONNECTING = 0x1;
	public static final int STATUS_CONNECTED = 0x2;
	public static final int STATUS_WAITING_DEVICE = 0x3;
	public static final int STATUS_INSTALLING = 0x4;
	public static final int STATUS_STARTING = 0x5;
	public static final int STATUS_DISCOVER_DEVICE = 0x6;
	public static final int STATUS_DISCONNECTED = 0x7;
	public static final int STATUS_DISCOVERING = 0x8;
	public static final int STATUS_BT_CONNECTED_HEADSET = 0x9;
	/**
	 * Listing order differs from numeric order here. 0x11 is 17, one above STATUS_BT_PAIR_FAILED
	 * at 0x10, which is 16, and 0x30 is 48.
	 */
	public static final int STATUS_BT_DISCONNECTED = 0x11;
	public static final int STATUS_BT_PAIR_FAILED = 0x10;
	public static final int STATUS_BT_PAIR_SUCCESS = 0x30;
	public static final int STATUS_AVAIL_FALSE = 0x15;
	public static final int STATUS_AVAIL_TRUE = 0x14;
	public static final int STATUS_AVAIL_LIMIT = 0x16;
	public static final int STATUS_MSG_SERVICE_AVAILABLE = 0x12;
	public static final int STATUS_ERROR_CODE_AUTH = 0x13;
	public static final int STATUS_BT_CONNECTED_A2DP = 0x19;
	public static final int STATUS_START_GRAP_RED_ENVELOPE = 0x17;
	public static final int STATUS_END_GRAP_RED_ENVELOPE = 0x18;
    /**
     * These continue from 0x20, which is 32, so they do not collide with the 0x10 to 0x19 range
     * above.
     */
    public static final int STATUS_LAUNCHER_UPDATE = 0x20;
    public static final int STATUS_ERROR_NOTSUPPORT_CODEC = 0x21;
    public static final int STATUS_ON_GET_APPLIST = 0x22;
    public static final int STATUS_MSG_REPLY = 0x23;
    public static final int STATUS_MSG_READY_REPLY = 0x24;
    public static final int STATUS_MSG_FINISH_REPLY = 0x25;
    public static final int STATUS_RECEIVE_SN = 0x26;
    
	/*设置错误状态码*/
	public static final int MSG_SERVICE_UNAVAILABLE= 0x1;
	public static final int MSG_UNFIND_FRIEND = 0x2;
	/**
	 * Value 5 is listed ahead of 3 and 4. All three stay distinct from 1, 2, 6 and 7 in this
	 * group.
	 */
	public static final int MSG_WECHAT_REPLY_FAILED = 0x5;
	public static final int MSG_WECHAT_LOGOUT = 0x3;
	public static final int MSG_WECHAT_UNINSTALL = 0x4;
	
	public static final int MSG_WECHAT_BACK_LAUNCHER = 0x6;
	public static final int MSG_WECHAT_LEAVE_LAUNCHER = 0x7;
	
	/*data codec*/
	public static final int DATA_CODEC_JPEG = 0x1;
	public static final int DATA_CODEC_VEDIO = 0x2;
	public static final int DATA_CODEC_JPEG_VEDIO = 0x3;
	
	/**
	 * WelinkAuthorizer defaults to OFFLINE_ONLINE (1). OFFLINE (0) never makes a network request.
	 * ONLINE (2) skips every local check.
	 */
	public static final int WELINK_AUTH_OFFLINE = 0x0;
	public static final int WELINK_AUTH_OFFLINE_ONLINE = 0x1;
	public static final int WELINK_AUTH_ONLINE = 0x2;
}
