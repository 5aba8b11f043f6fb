/*
 * Wraps the navigation library's speech output for AitalkManager. init must run first: it sets up
 * NativeEnv with the given app path and then NaviSession with an inner handler. That handler turns
 * session events 21 and 22 into STATUS_SOUND_BEGIN and STATUS_SOUND_END on the listener, which is
 * what drives AitalkManager's queue. playForce stops any speech in progress before enqueueing,
 * while playEnqueue just appends.
 */
package com.ellaza.meldeza.launcher.service;

import android.content.Context;

import com.ellaza.mapdal.NativeEnv;
import com.ellaza.mapdal.NativeEnvParams;
import com.ellaza.navi.NaviSession;
import com.ellaza.navi.NaviSessionParams;
import com.ellaza.navi.NaviSpeaker;

public class TTSManager {

    private OnTTSListener listener;
    
    public TTSManager(OnTTSListener listener) {
        this.listener = listener;
    }

    public void init(Context context, String appPath) {
        System.currentTimeMillis();
        NativeEnvParams mNativeEnvParams;
        mNativeEnvParams = new NativeEnvParams(appPath, "mapbar_carnavi", 1,
                "", null);

        NativeEnv.init(context, mNativeEnvParams);

        NaviSessionParams params = new NaviSessionParams();
        params.modules = 0;
        NaviSessionEventHandler handler = new NaviSessionEventHandler();
        
        // A failing session init is only printed, not rethrown, so init returns normally either
        // way.
        try {
            NaviSession.getInstance().init(context, handler,
                    params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 入列播放TTS语音
     * */
    public void playEnqueue(String text) {
        NaviSpeaker.enqueue(text);
    }
    

    /**
     * 强制播放。
     */
    public void playForce(String playVoice) {
        // Stopping first keeps the new text from waiting behind the one being spoken.
        if (NaviSpeaker.isPlaying()) {
            NaviSpeaker.stop();
        }
        NaviSpeaker.enqueue(playVoice);
    }

    /**
     * 停止播放TTS语音
     */
    public void stop() {
        if (NaviSpeaker.isPlaying()) {
            NaviSpeaker.stop();
        }
    }

    /**
     * 设置TTS语音播放音量大小
     */
    public void setVolume(float leftVolume, float rightVolume) {
        // Fully qualified because this class shares the simple name TTSManager with the library
        // class.
        com.ellaza.mapdal.TTSManager.setPlayerVolume(leftVolume, rightVolume);
    }
    
    /**
     * Forwards only the two playback events to the listener; every other session event is ignored.
     */
    private class NaviSessionEventHandler implements NaviSession.EventHandler {

        @Override
        public void onNaviSessionEvent(int event, Object o) {
            switch (event) {
               // 开始播放
               case 21:
                   if (listener != null) {
                       listener.onSoundChanged(OnTTSListener.STATUS_SOUND_BEGIN);
                   }
                   break;
               // 播放结束
               case 22:
                   if (listener != null) {
                       listener.onSoundChanged(OnTTSListener.STATUS_SOUND_END);
                   }
                   break;
               default:break;
               }
            
        }
    }
}
