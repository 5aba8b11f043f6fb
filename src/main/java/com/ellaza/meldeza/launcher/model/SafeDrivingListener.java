/*
 * One callback; SafeDrivingEngine passes TYPE_DRIVE_TIME and STATE_OVER_LIMIT, both 1.
 */
package com.ellaza.meldeza.launcher.model;

/**
 * Told by SafeDrivingEngine when the drive has gone on too long.
 */
public interface SafeDrivingListener {
	void onSafeDrivingResult(int type, int state);
}
