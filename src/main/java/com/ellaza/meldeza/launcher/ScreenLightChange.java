/*
 * Dims the activity's screen in steps and turns music volume to maximum while a whitelisted
 * package is current, then restores both in openScreen. The constructor records the starting
 * brightness and music volume and switches automatic brightness to manual. closeScreenStart
 * schedules closeScreenTask on the main looper. The task reposts itself every run: at one-second
 * intervals while dimming, then at five-second intervals. Only openScreen or a new
 * closeScreenStart removes it. ScreenStatus and SDTG_Counter are shared between the task and
 * openScreen. The task casts the activity to MainActivity, so the object must be built with one.
 */
package com.ellaza.meldeza.launcher;

import android.app.Activity;
import android.app.Service;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

public class ScreenLightChange {
	private Activity mcontext = null;
	private long ScreenDenyTime = 5 * 1000;// 自动息屏等待时间
	private long ScreenDT_Gradually = 1 * 1000;// 休眠分几步等待时间
	/**
	 * Current dimming step, from 0 to SDTG_MAXCounter. The value SDTG_MAXCounter marks a
	 * brightness that has just been restored.
	 */
	private int SDTG_Counter = 0;
	private int SDTG_MAXCounter = 5;
	/**
	 * Base brightness from which each dimming step is computed. The constructor sets it to
	 * maxLight.
	 */
	private int revisedLight = 180;
	private int ScreenStatus = 1; // -1息屏,0渐息屏中,1正常亮灯
	/**
	 * Brightness mode as read at construction, before it was switched to manual. openScreen uses
	 * it to decide whether to restore automatic mode.
	 */
	private int ScreenMode;
	private Handler handler;// For delay
	/**
	 * Package names passed to MainActivity.checkCurrentActivity. Dimming happens only while one of
	 * them matches.
	 */
	private String[] WhiteList = { "com.meldeza.welink.gw.launcher",
			"com.meldeza.welink.gw.dianping", "com.meldeza.welink.gw.news",
			"com.meldeza.welink.gw.music", "com.meldeza.welink.gw.navigation",
			"cn.zenrevik.kwmusiccar" };

	public ScreenLightChange(Activity context) {

		mcontext = context;
		// A main-looper handler makes closeScreenTask run on the UI thread, where the window's
		// attributes may be changed.
		handler = new Handler(Looper.getMainLooper());
		try {
			int autolight = 0;
			// If the mode setting is missing, the constructor returns here. maxLight then stays 0
			// and mCurAudioVolume is never captured.
			ScreenMode = Settings.System.getInt(mcontext.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE);
			if (ScreenMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				// Brightness is read while automatic mode is still active, then the mode is
				// switched to manual.
				autolight = GetLightness();
				Settings.System.putInt(mcontext.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS_MODE,
						Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			}

			int manuallight = GetLightness();

			// A reading of 50 or less falls back to 180. For example, 40 gives 180, while 200
			// stays 200.
			if (autolight > 0) {
				maxLight = autolight;
			} else {
				maxLight = manuallight;
			}
			if (maxLight <= 50) {
				maxLight = 180;
			}
			revisedLight = maxLight;
			SetLightness(maxLight);

		} catch (SettingNotFoundException e) {
			return;
		}
		mCurAudioVolume = getCurAudioVolume();

	}

	private int mCurAudioVolume = 0;

	private int getCurAudioVolume() {
		AudioManager audio = (AudioManager) mcontext
				.getSystemService(Service.AUDIO_SERVICE);
		return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	private void adjustAudioVolume() {
		AudioManager audio = (AudioManager) mcontext
				.getSystemService(Service.AUDIO_SERVICE);
		int vol = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, vol,
				AudioManager.FLAG_PLAY_SOUND);
	}

	/**
	 * Restores the volume captured in the constructor, not the volume at the time closeScreenStart
	 * was called.
	 */
	private void recoverAudioVolume() {
		AudioManager audio = (AudioManager) mcontext
				.getSystemService(Service.AUDIO_SERVICE);
		audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC,
				mCurAudioVolume, AudioManager.FLAG_PLAY_SOUND);
	}

	private int maxLight;

	/**
	 * Writes the system brightness setting (0–255) and, when the window has its own override,
	 * mirrors it there as a 0–1 fraction.
	 */
	public void SetLightness(int light) {
		Settings.System.putInt(mcontext.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, light);

		LayoutParams params = mcontext.getWindow().getAttributes();
		// A window without an override keeps none, so the system value applies. Otherwise, for
		// example, 180 becomes 180/255, about 0.706.
		if (params.screenBrightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE)
			params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		else
			params.screenBrightness = light / 255f;

		mcontext.getWindow().setAttributes(params);

	}

	/**
	 * Returns 0 when the brightness setting is missing.
	 */
	int GetLightness() {
		int lightness = 0;
		try {
			lightness = Settings.System.getInt(mcontext.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);

		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}

		return lightness;
	}

	/**
	 * The first dimming step runs one second later, with the counter reset to 0.
	 */
	public void closeScreenStart() {
		SDTG_Counter = 0;
		adjustAudioVolume();

		try {
			int curmode = Settings.System.getInt(mcontext.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE);
			if (curmode != Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
				Settings.System.putInt(mcontext.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS_MODE,
						Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		} catch (SettingNotFoundException e) {
			return;
		}

		// Removing the task before posting stops repeated calls from stacking several copies of
		// it.
		handler.removeCallbacks(closeScreenTask);
		handler.postDelayed(closeScreenTask, ScreenDT_Gradually);

	}

	public void openScreen() {
		recoverAudioVolume();

		handler.removeCallbacks(closeScreenTask);
		// Counter is left unchanged, and the next task run finds ScreenStatus 1.
		if (ScreenMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			Settings.System.putInt(mcontext.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		} else {
			SetLightness(maxLight);
		}
		ScreenStatus = 1;
	}

	Runnable closeScreenTask = new Runnable() {
		@Override
		public void run() {

			Boolean isWhiteList = false;
			for (String info : WhiteList) {

				if (((MainActivity) mcontext).checkCurrentActivity(mcontext,
						info)) {
					isWhiteList = true;
				}

				if (isWhiteList)
					break;
			}

			if (isWhiteList) {
				// Once fully dark (ScreenStatus -1), later runs leave brightness unchanged.
				if (ScreenStatus >= 0) {
					if (SDTG_Counter == SDTG_MAXCounter)
						SDTG_Counter = 0;

					// With revisedLight 180 each step is 180/5 = 36. Counters 0 to 3 give 144,
					// 108, 72 and 36. At counter 4 the brightness is forced to 1 and the status
					// becomes -1.
					int darkLight = revisedLight
							- ((SDTG_Counter + 1) * (revisedLight / SDTG_MAXCounter));

					if (SDTG_Counter >= SDTG_MAXCounter - 1) {
						darkLight = 1;
						ScreenStatus = -1;
					} else
						ScreenStatus = 0;

					SetLightness(darkLight);
				}

			} else if (ScreenStatus <= 0) {

				SetLightness(maxLight);
				ScreenStatus = 1;
				SDTG_Counter = SDTG_MAXCounter;
			}
			handler.removeCallbacks(closeScreenTask);
			// At counters 4 and 5 the task stops advancing and repeats every five seconds. Below
			// that, it repeats each second and moves one step further.
			if (SDTG_Counter >= SDTG_MAXCounter - 1) {
				handler.postDelayed(closeScreenTask, ScreenDenyTime);
			} else {
				handler.postDelayed(closeScreenTask, ScreenDT_Gradually);
				SDTG_Counter++;
			}
		}
	};

}
