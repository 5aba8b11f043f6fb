/*
 * Handles MediaPlayer completion for MSoundManager, reading its stateListener at callback time, so
 * a listener cleared by destroy() gets no end signal.
 */
package com.ellaza.android.sound;

import android.media.MediaPlayer;

/**
 * Releases the finished player itself, after notifying the manager's listener.
 */
class SoundCompletionListener implements MediaPlayer.OnCompletionListener {
    private MSoundManager soundManager;

    SoundCompletionListener(MSoundManager soundManager) {
        this.soundManager = soundManager;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (soundManager.stateListener != null) {
            soundManager.stateListener.playSoundCallBack();
        }
        // stop() releases only players still playing, so a finished one is released here.
        mp.release();
    }

}
