/*
 * Defines the push client's socket link: register a listener for incoming messages and
 * disconnects, look up a service address, open, close or reconnect the connection, read its status
 * and send messages.
 */
package com.ellaza.pushservice.mapbarpush.jni;

public interface IPushSocketConn {
	
	/**
	 * The listener receives each incoming message and a call when the link drops.
	 */
	void setOnPushSocketConnListener(IPushSocketConnListener listener);
	
	/**获得SERVICE域名**/
	String getServNetAddr(String service);
	
	/**取得连接状态**/
	int getConnStatus();
	
	/**启动连接**/
	int openSocketConnect(String szEsbService, String deviceId);
	
	/**关闭连接**/
	void closeSocketConnect();
	
	/**重连**/
	void reSocketConnect(String host, int port);
	
	/**发送MESSAGE时，必须遵守一个协议规范   
	 * 32 ASTRING 命令类型（GETLB（登录）ACK()  HEART(心跳）)
	 * 32 ASTRING esb服务名称（APKLB9999）
	 * 64 ASTRING SERVICE域名（MCS1）
	 * 32 ASTRING from服务名称
	 * 64 ASTRING from服务域名
	 * 32 ASTRING 数据传送方式（XML）
	 * 32 ASTRING 数据长度（1236）
	 * 1236 ASTRING 数据内容	
	 *  字符串类型				0x01 13 1C 00 03 00 04 00 44 00 02 00 4E 00 20 00 NULL 00
							.  .  .  .  .  .  .  .  .  .  .  .  .  .  .  .  NULL .
	 */
	void sendMessage(String message);
	
}
