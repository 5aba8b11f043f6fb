/*
 * Integer codes 0x01 to 0x06 for the kinds of report a client sends back: online, offline, message
 * received, notification clicked, app list and location.
 */
package com.ellaza.pushservice.mapbarpush.constants;

public class MessageResponseType {
	/**在线**/
	public static final int ONLINE = 0x01;
	/**下线**/
	public static final int OFFLINE = 0x02;
	/**接收消息*/
	public static final int MESSAGE_RECEIVED = 0x03;
	/**通知被点击**/
	public static final int NOTIFICATION_CLICKED = 0x04;
	/**应用列表**/
	public static final int APP_LIST = 0x05;
	/**上报位置**/
	public static final int LOCATION = 0x06;
}
