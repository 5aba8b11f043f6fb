/*
 * Gives UpdateChecker logging, the head unit's reported state, the SDK version and codec info. It
 * receives the update path and whether the head unit is already newer.
 */
package com.meldeza.android.welink.control;

import com.meldeza.android.welink.model.ConnectionState;

/**
 * What UpdateChecker reads from and reports to the session.
 */
public interface UpdateCallback {
	void onLog(String msg);

	ConnectionState getConnectionState();

	void onUpdateAvailable(String path, boolean alreadyNewer);

	int getSdkVersion();

	HuController getCodecInfo();
}
