/*
 * Static-only player whose callers block until audio ends. init creates the TextToSpeech engine
 * with a progress listener. playTTSText and playSound start output, then wait on the
 * TTSPlayer.class monitor until mCompleted or mForceStop is set; completion callbacks and
 * forceStop set the flag through notifyAudioThread and wake them. init must run first: before it,
 * or after cleanup, playTTSText returns at once and the stream-volume methods do nothing.
 */
package com.ellaza.mapdal;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.io.File;

/**
 * 引擎语音与提示音的播放器。文字经Android的TextToSpeech播出，提示音(文件或assets/navicore下的资源)经MediaPlayer播出，
 * 左右声道音量由setPlayerVolume设置。
 */
final class TTSPlayer {

	private static final String UTTERANCE_ID = "mapdal";

	private static AudioManager mAudioManager = null;
	private static int mStreamType = AudioManager.STREAM_MUSIC;
	private static float mLeftVolume = 1.0f;
	private static float mRightVolume = 1.0f;
	static MediaPlayer mPlayer = null;
	private static TextToSpeech mTts = null;
	/**
	 * Starts true so the idle state reads as completed before anything has played.
	 */
	private static volatile boolean mCompleted = true;
	private static volatile boolean mForceStop = false;
	private static boolean mRequestAudioFocus = false;
	private static AudioManager.OnAudioFocusChangeListener mOnAudioFocusListener = null;

	static void init(AudioManager am, int streamType) {
		mAudioManager = am;
		mStreamType = streamType;
		mTts = new TextToSpeech(NativeEnv.getContext(), null);
		mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
			}

			@Override
			public void onDone(String utteranceId) {
				notifyAudioThread(true);
			}

			@Override
			public void onError(String utteranceId) {
				notifyAudioThread(true);
			}
		});
	}

	/**
	 * forceStop runs first so any blocked caller wakes before the engine is shut down.
	 */
	static void cleanup() {
		forceStop();
		if (mTts != null) {
			mTts.shutdown();
			mTts = null;
		}
		mAudioManager = null;
	}

	static void setStreamVolume(int volume) {
		if (mAudioManager != null) {
			mAudioManager.setStreamVolume(mStreamType, volume, 0);
		}
	}

	static int getStreamVolume() {
		return mAudioManager == null ? 0 : mAudioManager.getStreamVolume(mStreamType);
	}

	static synchronized void setPlayerVolume(float leftVolume, float rightVolume) {
		mLeftVolume = leftVolume;
		mRightVolume = rightVolume;
		if (mPlayer != null) {
			mPlayer.setVolume(leftVolume, rightVolume);
		}
	}

	/**
	 * volumes must hold at least two elements: left goes to index 0, right to index 1.
	 */
	static synchronized void getPlayerVolume(float[] volumes) {
		volumes[0] = mLeftVolume;
		volumes[1] = mRightVolume;
	}

	static boolean isTTSPlayingCompeleted() {
		return mCompleted;
	}

	/**
	 * 播放文字并等待播完(或被强制停止)。
	 */
	static void playTTSText(String text) {
		if (mTts == null) {
			return;
		}
		Bundle params = new Bundle();
		params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, mStreamType);
		synchronized (TTSPlayer.class) {
			// Volume is the louder channel and pan is the normalized difference: left 0.2 and
			// right 0.6 give volume 0.6 and pan 0.4 / 0.8 = 0.5; both zero give pan 0 instead of a
			// division by zero.
			float sum = mLeftVolume + mRightVolume;
			params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, Math.max(mLeftVolume, mRightVolume));
			params.putFloat(TextToSpeech.Engine.KEY_PARAM_PAN, sum > 0 ? (mRightVolume - mLeftVolume) / sum : 0);
		}
		// Both flags are reset before speaking so a stop from an earlier request doesn't end this
		// wait; if onDone fires before waitCompleted is entered, the loop finds mCompleted already
		// true and returns without waiting.
		mForceStop = false;
		mCompleted = false;
		requestAudioFocus();
		if (mTts.speak(text, TextToSpeech.QUEUE_FLUSH, params, UTTERANCE_ID) != TextToSpeech.SUCCESS) {
			mCompleted = true;
		}
		waitCompleted();
		abandonAudioFocus();
	}

	/**
	 * 播放提示音并等待播完。
	 */
	static void playSound(String name) {
		// Waits only when startSound reported a positive duration, so a sound that fails to load
		// returns immediately.
		if (startSound(name) > 0) {
			waitCompleted();
		}
	}

	/**
	 * 开始播放提示音，立即返回其时长(毫秒)，无法播放时返回0。
	 */
	static int playSoundInBackground(String name) {
		return startSound(name);
	}

	static void forceStop() {
		mForceStop = true;
		if (mTts != null) {
			mTts.stop();
		}
		synchronized (TTSPlayer.class) {
			if (mPlayer != null) {
				mPlayer.release();
				mPlayer = null;
			}
		}
		notifyAudioThread(true);
	}

	static void notifyAudioThread(boolean completed) {
		synchronized (TTSPlayer.class) {
			mCompleted = completed;
			TTSPlayer.class.notifyAll();
		}
	}

	static void enableRequestAudioFocus(boolean enable) {
		mRequestAudioFocus = enable;
	}

	static void setOnAudioFocusListener(AudioManager.OnAudioFocusChangeListener listener) {
		mOnAudioFocusListener = listener;
	}

	private static int startSound(String name) {
		MediaPlayer player = new MediaPlayer();
		try {
			if (new File(name).exists()) {
				player.setDataSource(name);
			} else {
				// Names that aren't an existing file path are looked up as assets under
				// NativeEnv.ASSETS_NAVICORE; any failure to open or prepare releases the player
				// and returns 0.
				AssetFileDescriptor afd = NativeEnv.getContext().getAssets()
						.openFd(NativeEnv.ASSETS_NAVICORE + "/" + name);
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			}
			player.setAudioStreamType(mStreamType);
			player.prepare();
		} catch (Exception e) {
			player.release();
			return 0;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				synchronized (TTSPlayer.class) {
					mp.release();
					// Clears mPlayer only if it still refers to this player, since a later sound
					// may already have replaced it.
					if (mPlayer == mp) {
						mPlayer = null;
					}
				}
				abandonAudioFocus();
				notifyAudioThread(true);
			}
		});
		requestAudioFocus();
		synchronized (TTSPlayer.class) {
			// A sound that is still playing is released and replaced, so only one MediaPlayer is
			// kept at a time.
			if (mPlayer != null) {
				mPlayer.release();
			}
			mPlayer = player;
			mForceStop = false;
			mCompleted = false;
			player.setVolume(mLeftVolume, mRightVolume);
			player.start();
		}
		return player.getDuration();
	}

	private static void waitCompleted() {
		synchronized (TTSPlayer.class) {
			while (!mCompleted && !mForceStop) {
				try {
					TTSPlayer.class.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private static void requestAudioFocus() {
		if (mRequestAudioFocus && mAudioManager != null) {
			// Transient focus that allows ducking, requested only when enabled and after init.
			mAudioManager.requestAudioFocus(mOnAudioFocusListener, mStreamType,
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
		}
	}

	private static void abandonAudioFocus() {
		if (mRequestAudioFocus && mAudioManager != null) {
			mAudioManager.abandonAudioFocus(mOnAudioFocusListener);
		}
	}
}
