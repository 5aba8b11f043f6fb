/*
 * Callback contract through which TTSManager reports speech begin (0) and end (1).
 */
package com.ellaza.meldeza.launcher.service;

public interface OnTTSListener {

    int STATUS_SOUND_BEGIN = 0;
    int STATUS_SOUND_END = 1;

    void onSoundChanged(int status);
}
