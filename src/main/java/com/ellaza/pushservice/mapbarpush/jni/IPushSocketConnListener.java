/*
 * Receives callbacks from a socket connection: each received message string, and notice of a
 * disconnect.
 */
package com.ellaza.pushservice.mapbarpush.jni;

public interface IPushSocketConnListener {
	void onMessageReceived(String message);
	
	void onDisconnectCall();
}
