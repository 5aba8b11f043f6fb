/*
 * Callbacks through which the channel delivers log lines, text messages and raw byte payloads.
 */
package com.meldeza.android.welink.control;

/**
 * Receives what MsgChannelController reads from the head unit: text frames (type 9) and binary
 * frames (type 12).
 */
public interface ChannelListener {
	void onLog(String msg);

	void onMessage(String msg);

	void onBinaryMessage(byte[] data);
}
