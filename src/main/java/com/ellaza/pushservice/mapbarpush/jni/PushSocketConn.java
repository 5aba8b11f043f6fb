/*
 * Implements IPushSocketConn by passing every call to the shared JniClientChannel. It forwards
 * that channel's received-message and disconnect callbacks to the registered
 * IPushSocketConnListener. Status codes and open results are returned unchanged from the channel.
 */
package com.ellaza.pushservice.mapbarpush.jni;

import com.ellaza.jniclient.JniClientChannel;

public class PushSocketConn implements IPushSocketConn,JniClientChannel.OnMessageReceivedTransmitListener{
	private JniClientChannel mJniClientChannel;
	private IPushSocketConnListener mIPushSocketConnListener;
	
	public PushSocketConn() {
		// The listener is registered in the constructor, so callbacks can arrive before
		// setOnPushSocketConnListener runs; the null checks below drop them.
		mJniClientChannel = JniClientChannel.getInstence();
		mJniClientChannel.setOnMessageReceivedTransmitListener(this);
	}
	
	@Override
	public void setOnPushSocketConnListener(
			IPushSocketConnListener pushSocketConnListener) {
		this.mIPushSocketConnListener = pushSocketConnListener;
	}
	
	@Override
	public String getServNetAddr(String service) {
		return mJniClientChannel.getServNetAddr(service);
	}
	
	@Override
	public int getConnStatus() {
		return mJniClientChannel.getConnStatus();
	}
	
	@Override
	public int openSocketConnect(String szEsbService, String deviceId) {
		return mJniClientChannel.open(szEsbService, deviceId);
	}
	
	@Override
	public void closeSocketConnect() {
		mJniClientChannel.close();
	}
	
	@Override
	public void sendMessage(String messageCallback) {
		this.mJniClientChannel.sendMessage(messageCallback);
	}
	
	@Override
	public void reSocketConnect(String host, int port) {
		mJniClientChannel.connectService(host, port);
	}
	
	@Override
	public void messageReceivedTransmit(String message) {
		// Messages that arrive while no listener is set are discarded.
		if (mIPushSocketConnListener != null) {
			mIPushSocketConnListener.onMessageReceived(message);
		}
	}

	@Override
	public void disconnectCall() {
		// A disconnect with no listener set is ignored, so nobody learns of it.
		if (mIPushSocketConnListener != null) {
			mIPushSocketConnListener.onDisconnectCall();
		}
	}
}
