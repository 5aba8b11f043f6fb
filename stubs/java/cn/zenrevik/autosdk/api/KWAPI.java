// Stand-in for the music app's SDK (cn.zenrevik.autosdk.api.KWAPI), which drives the separate
// music app (a device-side program this project cannot have). It keeps the player's state here:
// commands change it and every change is reported to the status listener, as the app would.
package cn.zenrevik.autosdk.api;

import android.content.Context;
import android.content.Intent;

import cn.zenrevik.autosdk.bean.Music;

public class KWAPI {
	static final String MUSIC_PACKAGE = "cn.zenrevik.kwmusiccar";
	private static KWAPI instance;
	private PlayerStatus status = PlayerStatus.STOP;
	private int track = 0;
	private OnPlayEndListener endListener;
	private OnPlayerStatusListener statusListener;

	private KWAPI() {
	}

	public static synchronized KWAPI createKWAPI(Context context, String key) {
		if (instance == null) {
			instance = new KWAPI();
		}
		return instance;
	}

	public void registerPlayEndListener(Context context, OnPlayEndListener listener) {
		endListener = listener;
	}

	public void registerPlayerStatusListener(Context context, OnPlayerStatusListener listener) {
		statusListener = listener;
	}

	public void unRegisterPlayEndListener(Context context) {
		endListener = null;
	}

	public void unRegisterPlayerStatusListener(Context context) {
		statusListener = null;
	}

	public void setPlayState(Context context, PlayState state) {
		switch (state) {
		case STATE_PLAY:
			setStatus(PlayerStatus.PLAYING);
			break;
		case STATE_PAUSE:
			if (status == PlayerStatus.PLAYING) {
				setStatus(PlayerStatus.PAUSE);
			}
			break;
		case STATE_PRE:
			track = Math.max(0, track - 1);
			setStatus(PlayerStatus.PLAYING);
			break;
		case STATE_NEXT:
			track++;
			setStatus(PlayerStatus.PLAYING);
			break;
		}
	}

	/**
	 * Opens the music app when it is installed; autoPlay starts playback.
	 */
	public void startAPP(Context context, boolean autoPlay) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(MUSIC_PACKAGE);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		if (autoPlay) {
			setStatus(PlayerStatus.PLAYING);
		}
	}

	public void exitAPP(Context context) {
		boolean wasPlaying = status == PlayerStatus.PLAYING;
		setStatus(PlayerStatus.STOP);
		if (wasPlaying && endListener != null) {
			endListener.onPlayEnd(PlayEndType.STOP);
		}
	}

	private void setStatus(PlayerStatus newStatus) {
		status = newStatus;
		if (statusListener != null) {
			statusListener.onPlayerStatus(status, new Music(track));
		}
	}
}
