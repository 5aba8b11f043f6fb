/*
 * Session methods the head-unit link calls: incoming data, state changes and notices, dump saving,
 * codec negotiation, sending or forwarding commands, the app list and Bluetooth readiness.
 */
package com.meldeza.android.welink.control;

import java.util.ArrayList;

/**
 * The session's side of the head-unit link, as HuController and the channel drive it.
 */
public interface HuStateCallback {
	void onHuData(String message);

	void onHuStateChanged(int state, Object info);

	void notifyState(int state);

	void saveDump(byte[] data);

	void negotiateCodec();

	void sendToHu(String command);

	void forwardToHu(String command, boolean flag);

	void sendAppList(ArrayList<String> apps);

	void onBluetoothReady();
}
