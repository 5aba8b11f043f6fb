/*
 * The callback carries no arguments, so a listener cannot tell a finished play from a failed one.
 */
package com.ellaza.android.sound;

/**
 * Told once per play, when the sound ends or fails.
 */
public interface OnSoundStateListener {
	void playSoundCallBack();
}
