/*
 * Static front end for a native speech engine, built on TTSPlayer for playback, volume and audio
 * focus. init runs once until cleanup. It creates a Handler on the calling thread, sets the
 * default role and hands mInternalEventHandler to the native side. Through that handler, the
 * native side requests playback of texts and sounds. A text goes to a caller-supplied listener if
 * one is set, otherwise to TTSPlayer, and each request is skipped while the engine reports a
 * forced stop. sendMessageToMainThread posts to the Handler, which applies any pending listener
 * and then calls nativeCallback on that thread. Most public calls do nothing, or return an empty
 * value, before init.
 */
package com.ellaza.mapdal;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

public final class TTSManager {
	private static final String TAG = "[TTSManger]";
	/**
	 * Used as the message code posted to mHandler.
	 */
	private static final int TTS_SUCCESS = 0;
	/**
	 * When non-null, texts are passed to this listener instead of TTSPlayer, and notifyAudioThread
	 * no longer reaches TTSPlayer.
	 */
	private static TTSPlayerListener mPlayerListener = null;
	/**
	 * Listener held back by setListener, moved into mPlayerListener by the next handler message.
	 */
	private static TTSPlayerListener mAttemptPlayerListener = null;
	private static TTSRoleDescription mTtsRoleDescription = null;
	private static boolean mInited = false;
	private static Handler mHandler = null;
	/**
	 * Both delays are in milliseconds and sleep on the thread that calls onPlayTTSText; zero or a
	 * negative value means no pause.
	 */
	private static long mDelayedDurationBeforePlayTTS = 0;
	private static long mDelayedDurationAfterPlayTTS = 0;
	/**
	 * Sets the TTS stream volume.
	 * 
	 * @param volume the stream volume
	 */
	public static void setVolume(int volume) {
		TTSPlayer.setStreamVolume(volume);
	}

	/**
	 * Returns the TTS stream volume.
	 * 
	 * @return the stream volume
	 */
	public static int getVolume() {
		return TTSPlayer.getStreamVolume();
	}
	
	/**
	 * Same effect as setVolume.
	 */
	public static void setStreamVolume(int volume) {
		TTSPlayer.setStreamVolume(volume);
	}
	
	public static int getStreamVolume() {
		return TTSPlayer.getStreamVolume();
	}

	public static void setPlayerVolume(float leftVolume, float rightVolume) {
		TTSPlayer.setPlayerVolume(leftVolume, rightVolume);
	}

	public static void getPlayerVolume(float[] volumes) {
		TTSPlayer.getPlayerVolume(volumes);
	}

	protected static void init(final AudioManager am, int audioStreamType) {
		// A second init is ignored until cleanup clears the flag.
		if (!mInited) {
			TTSPlayer.init(am, audioStreamType);
			// The no-argument Handler binds to the looper of the thread that calls init, so
			// handleMessage and nativeCallback run there.
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Apply a listener that was set while playback had completed
					if (mAttemptPlayerListener != null) {
						mPlayerListener = mAttemptPlayerListener;
						mAttemptPlayerListener = null;
					}

					nativeCallback();
				}
			};
			// Same default role that resetRole restores.
			mTtsRoleDescription = new TTSRoleDescription(1, "默认", null, 0);
			nativeInit(mInternalEventHandler);

			mInited = true;
		}
	}

	protected static void cleanup() {
		if (mInited) {
			// Cleared before the native teardown, so that calls made meanwhile take their
			// not-initialized paths.
			mInited = false;
			
			nativeCleanup();
			
			TTSPlayer.cleanup();
		}
	}
	
	public static TTSRoleDescription[] enumTTSRoles() {
		// Returns an empty array, never null, before init.
		return mInited ? nativeEnumTTSRoles() : new TTSRoleDescription[0];
	}

	public class ErrorType {
		// No error
		public static final int none = 0;
		// TTS file could not be read
		public static final int fileError = 1;
		// Playback is in progress
		public static final int isPlaying = 2;
		// TTS was not initialized
		public static final int initError = 3;
		// Any other error
		public static final int otherError = 4;
	}

	public interface TTSPlayerListener {
		/**
		 * Called to play a TTS text instead of the built-in player.
		 * 
		 * @param textName the text to play
		 */
		void onPlayTTSText(String textName);
	}

	/**
	 * Sets the listener that plays TTS texts. Must be called on the main thread.
	 * 
	 * @param listener the listener, or null to use the built-in player
	 */
	public static void setListener(TTSPlayerListener listener) {
		NativeEnv.enforceMainThread();		
		
		// While TTSPlayer reports playback not completed, the new listener takes effect at once;
		// otherwise it waits for the next handler message.
		if (!TTSPlayer.isTTSPlayingCompeleted()) {
			mPlayerListener = listener;
		} else {
			// Applied on the next handler message
			mAttemptPlayerListener = listener;
		}
	}

	/**
	 * Callbacks given to the native side at init; each playback path checks isForceStop first.
	 */
	private static InternalEventHandler mInternalEventHandler = new InternalEventHandler() {
		@Override
		public void onPlayTTSText(final String textName) {
			// An interrupt only cuts the sleep short; playback still proceeds.
			if (mDelayedDurationBeforePlayTTS > 0) {
				try {
					Thread.sleep(mDelayedDurationBeforePlayTTS);
				} catch (InterruptedException e) {
				}
			}
			// Checked after the pre-play delay, so a stop issued during that delay skips the text
			// and the post-play delay.
			if (!isForceStop()) {
				if (mPlayerListener != null) {
					mPlayerListener.onPlayTTSText(textName);
				} else {
					TTSPlayer.playTTSText(textName);
				}
				if (mDelayedDurationAfterPlayTTS > 0) {
					try {
						Thread.sleep(mDelayedDurationAfterPlayTTS);
					} catch (InterruptedException e) {
					}
				}
			}
		}

		@Override
		public void onPlaySound(final String name) {
			if (!isForceStop()) {
				TTSPlayer.playSound(name);
			}
		}

		@Override
		public int onPlaySoundInBackground(String name) {
			// Returns 0 when force-stopped, otherwise whatever TTSPlayer returns.
			return isForceStop() ? 0 : TTSPlayer.playSoundInBackground(name);
		}

		@Override
		public void onForceStop() {
			TTSPlayer.forceStop();
		}
	};

	private interface InternalEventHandler {
		void onPlayTTSText(final String textName);

		void onPlaySound(final String name);

		int onPlaySoundInBackground(final String name);

		void onForceStop();
	}

	// Posts to mHandler, which then calls nativeCallback on its thread
	private static void sendMessageToMainThread() {
		// Before init or after cleanup, the message is dropped.
		if (mInited && mHandler != null) {
			mHandler.sendEmptyMessage(TTS_SUCCESS);
		}
	}

	private static void notifyAudioThread(boolean ttsPlayingCompeleted) {
		// Only the built-in player is told; with a listener set, nothing is forwarded.
		if (mInited && mPlayerListener == null) {
			TTSPlayer.notifyAudioThread(ttsPlayingCompeleted);
		}
	}

	private static native void nativeCallback();

	private static native void nativeCleanup();

	private static native void nativeInit(InternalEventHandler eventHandler);

	private static native void nativePlayTTSText(String textName);
	
	private static native void nativeSetInternalListener(InternalEventHandler eventHandler);
	
	private static native void nativeSetTTSRoleByFileName(String fileName);
	
	private static native TTSRoleDescription[] nativeEnumTTSRoles();

	private static native boolean nativeIsForceStop();
	
	public static TTSRoleDescription getRole() {
		return !mInited ? null : mTtsRoleDescription;
	}
	
	public static void setRole(TTSRoleDescription ttsRoleDescription) {
		if (!mInited) {
			return;
		}
		// ttsRoleDescription must be non-null; the native role changes before the stored
		// description does.
		nativeSetTTSRoleByFileName(ttsRoleDescription.getFileName());
		synchronized (mTtsRoleDescription) {
			mTtsRoleDescription = ttsRoleDescription;
		}
	}
	
	public static void resetRole() {
		if (!mInited) {
			return;
		}
		// Passes a null file name to the native side, then restores the default description.
		nativeSetTTSRoleByFileName(null);
		synchronized (mTtsRoleDescription) {
			mTtsRoleDescription = new TTSRoleDescription(1, "默认", null, 0);
		}
	}

	public static boolean isForceStop() {
		// Returns false before init without calling into native code.
		return !mInited ? false : nativeIsForceStop();
	}
	
	public static void setDelayedDurationBeforePlayTTS(long milliseconds) {
		mDelayedDurationBeforePlayTTS = milliseconds;
	}
	public static void setDelayedDurationAfterPlayTTS(long milliseconds) {
		mDelayedDurationAfterPlayTTS = milliseconds;
	}
	
	/**
	 * Before init the setting is ignored, not kept for later.
	 */
	public static void enableRequestAudioFocus(boolean enable) {
		if (mInited) {
			TTSPlayer.enableRequestAudioFocus(enable);
		}
	}
	
	public static void setOnAudioFocusListener(AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener) {
		if (mInited) {
			TTSPlayer.setOnAudioFocusListener(onAudioFocusChangeListener);
		}
	}
}
