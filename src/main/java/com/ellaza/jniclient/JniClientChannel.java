/*
 * Java side of a native push channel: the native methods open, connect, query status and send, and
 * native code calls back into messageReceived and disconnectCall. Both callbacks hand their event
 * to one listener held in a static field. The instance is created eagerly and returned by
 * getInstence. The listener must be set before native code calls back, because both callbacks use
 * it directly.
 */
package com.ellaza.jniclient;

public class JniClientChannel {
	static private JniClientChannel jniClientChannel = new JniClientChannel();

	public static JniClientChannel getInstence() {
		if (jniClientChannel == null)
			jniClientChannel = new JniClientChannel();
		return jniClientChannel;
	}

	/**
	 * Static, so a listener set through any instance is shared by all of them.
	 */
	static private OnMessageReceivedTransmitListener mOnMessageReceivedTransmitListener;

	public native int open(String ip,String cmdAddr);

	public native void close();

	public native String getServNetAddr(String addr);

	public native int connectService(String addr, int recvBufSize);

	public native int getConnStatus();

	public native int sendMessage(String str);

	/**
	 * Called from native code when a pushed message arrives.
	 * @param msg
	 */
	public void messageReceived(byte[] msg) {
		// Decodes the pushed bytes with the platform default charset.
		String str = new String(msg);
		System.out.print("推送的消息：" + str);
		System.out.print("\n");
		mOnMessageReceivedTransmitListener.messageReceivedTransmit(str);
	}

	/**
	 * Called from native code when the connection is lost.
	 */
	public void disconnectCall() {
		System.out.print("disconnectCall\n");
		mOnMessageReceivedTransmitListener.disconnectCall();
	}

	/**
	 * @param l
	 */
	public void setOnMessageReceivedTransmitListener(
			OnMessageReceivedTransmitListener l) {
		mOnMessageReceivedTransmitListener = l;
	}

	public interface OnMessageReceivedTransmitListener {
		public void messageReceivedTransmit(String msg);
		public void disconnectCall();

	}
}
