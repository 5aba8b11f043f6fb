/*
 * Integer codes 1 to 3 that classify a pushed message as notice, information or multimedia.
 */
package com.ellaza.pushservice.mapbarpush.constants;

public class MessageType {
	/**
	 * 离线
	 */
	public static final int NOTICE = 1;
	/**
	 * 即时
	 */
	public static final int INFORMATION = 2;
	/**
	 * 多媒体
	 */
	public static final int MULTIMEDIA = 3;
}
