/*
 * Callback contract the launcher implements; WLMuManager forwards session state, debug text, raw
 * data, received messages, errors and touch points to it.
 */
package com.meldeza.android.welink.muapi;

import com.meldeza.android.welink.model.MsgInfo;

/**
 * What the WeLink session reports to the launcher.
 */
public interface WLMuHelperListener {
	void onDataReceive(String data);

	void onDebugText(String text);

	void onMsgReceive(MsgInfo msg);

	void onError(int code, Object info);

	void onTouchReceive(int x, int y, int action);

	void onStateChanged(int state, Object info);
}
