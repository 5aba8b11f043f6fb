/*
 * Singleton that speaks texts through TTSManager and keeps a queue whose head is the item being
 * spoken. play either clears the queue and speaks at once (forced) or speaks immediately only when
 * the queue is empty, otherwise appending. When TTSManager reports the end of speech,
 * playSoundCallBack drops the head and speaks the next item. Items carrying an SMSDialog are
 * spoken only if MainActivity actually shows the dialog. Speech begin and end are also broadcast
 * as JSON command intents.
 */
package com.ellaza.meldeza.launcher.service;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.sms.SMSDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AitalkManager implements OnTTSListener {
	/** 单例实例 */
	private static AitalkManager mAitalkManager = new AitalkManager();
	/** Tts管理类 */
	private TTSManager mTTSManager;
	private Context context;
	private PlayTextInfo mPlayTextInfo;
	/**
	 * Public static flag, not read or written in this class.
	 */
	public static boolean isWeChatRecording = false;
	private List<PlayTextInfo> waitPlayList = new ArrayList<PlayTextInfo>();

	/**
	 * Creates the TTS engine with this object as listener; stop and the volume setters do nothing
	 * until this or play has run.
	 */
	public void init(Context context) {
		this.context = context;
		String appPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator + "mapbar" + File.separator;
		mTTSManager = new TTSManager(this);
		mTTSManager.init(context, appPath);
	}

	public static AitalkManager getAitalkManager() {
		return mAitalkManager;
	}

	/**
	 * 播放音频回调
	 */
	private void playSoundCallBack() {
		// Trace: with queue [A,B] after A ends, A is removed and B is spoken; with [A], the queue
		// simply empties and nothing plays.
		if (waitPlayList != null && waitPlayList.size() > 0)
			mPlayTextInfo = waitPlayList.get(0);
		if (mPlayTextInfo != null) {
			// 把正在播报完的TextInfo移除等待列表
			if (waitPlayList.size() == 1)
				waitPlayList.remove(0);
			// 把朗读完成后的信息从列表移除
			if (waitPlayList.size() > 1) {
				// 读完一条后从列表移除
				waitPlayList.remove(0);
				// 更新正要播报的内容
				mPlayTextInfo = waitPlayList.get(0);
				SMSDialog showinfo = mPlayTextInfo.getShowInfo();
				if (showinfo != null) {
					// With a dialog attached, the text is spoken only if the dialog was
					// actually shown; otherwise the item is dropped and the next one goes.
					if (showInfo(mPlayTextInfo))
						mTTSManager.playForce(waitPlayList.get(0).getText());
					else
						playSoundCallBack();
				} else {
					mTTSManager.playForce(waitPlayList.get(0).getText());
				}
			}
		}
	}

	@Override
	public void onSoundChanged(int status) {
		switch (status) {
		// Announces that speech began; nothing in the queue changes.
		case STATUS_SOUND_BEGIN:
			try {
				JSONObject jComd = new JSONObject();
				jComd.put("method", "launcherPlaySoundBegin");
				JSONObject extData = new JSONObject();
				jComd.put("extData", extData);
				JSONObject jsonobj = new JSONObject();
				jsonobj.put("moduleName", "MeldeZa");
				jsonobj.put("verison", 0);
				jsonobj.put("platform", "android/ios");
				jsonobj.put("command", jComd);
				Intent intent = new Intent();
				intent.setAction("com.meldeza.action.SOUND_COMMAND_SEND");
				intent.putExtra("com.meldeza.extra.COMMAND_DATA", jsonobj.toString());
				context.sendBroadcast(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case STATUS_SOUND_END:
			// The queue advances before the end broadcast, so the next text is already handed to
			// the engine when listeners learn the previous one ended.
			playSoundCallBack();
			try {
				JSONObject jComd = new JSONObject();
				jComd.put("method", "launcherPlaySoundEnd");
				JSONObject extData = new JSONObject();
				jComd.put("extData", extData);
				JSONObject jsonobj = new JSONObject();
				jsonobj.put("moduleName", "MeldeZa");
				jsonobj.put("verison", 0);
				jsonobj.put("platform", "android/ios");
				jsonobj.put("command", jComd);
				Intent intent = new Intent();
				intent.setAction("com.meldeza.action.SOUND_COMMAND_SEND");
				intent.putExtra("com.meldeza.extra.COMMAND_DATA", jsonobj.toString());
				context.sendBroadcast(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * 停止
	 */
	public void stop() {
		if (mTTSManager != null) {
			mTTSManager.stop();
		}
	}

	/**
	 * 播放声音
	 * 
	 * @param context
	 *            上下文
	 * @param info
	 *            播放内容；getForceFlag()为true时强制播放,否则追加播放。
	 */
	public void play(Context context, PlayTextInfo info) {
		// Lazy setup mirrors init, so play works even if init was never called.
		if (mTTSManager == null) {
			this.context = context;
			String appPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + File.separator + "mapbar" + File.separator;
			mTTSManager = new TTSManager(this);
			mTTSManager.init(context, appPath);
		}
		// Forced: the queue is emptied and the text is spoken now; if its dialog cannot be shown,
		// the method returns without adding it, leaving the queue empty.
		if (info.getForceFlag()) {
			waitPlayList.clear();
			SMSDialog showinfo = info.getShowInfo();
			if (showinfo != null) {
				if (showInfo(info))
					mTTSManager.playForce(info.getText());
				else
					return;
			} else {
				mTTSManager.playForce(info.getText());
			}

			waitPlayList.add(info);
		} else {
			// Queued: an empty queue means nothing is speaking, so the item is spoken now and
			// becomes the head; otherwise it waits for an end callback.
			if (waitPlayList.size() == 0) {
				SMSDialog showinfo = info.getShowInfo();
				if (showinfo != null) {
					if (showInfo(info))
						mTTSManager.playForce(info.getText());
					else
						return;
				} else {
					mTTSManager.playForce(info.getText());
				}
				waitPlayList.add(info);
			} else {
				waitPlayList.add(info);
			}
		}
	}

	/**
	 * Shows the dialog only when MainActivity.getInstance().needPlayVoice(true) agrees, closing
	 * any dialog already open first.
	 */
	private boolean showInfo(PlayTextInfo info) {
		SMSDialog showinfo = info.getShowInfo();
		boolean shown = false;
		if (showinfo != null && MainActivity.getInstance().needPlayVoice(true)) {
			MainActivity.getInstance().dismissSMSDialog();
			String title = showinfo.getName();
			// Names longer than 11 characters are cut: a 14-character name shows its first 11
			// characters followed by "...".
			if (title != null && title.length() > 11) {
				title = title.substring(0, 11);
				title = title + "...";
			}
			MainActivity.getInstance().showSMSDialog(title,
					showinfo.getDate(),
					showinfo.getTime(),
					info.getText().length(), showinfo.getIcon());
			shown = true;
		}
		return shown;
	}

	/**
	 * 设置低音量
	 */
	public void setLowVoice() {
		if (mTTSManager != null) {
			// Both channels at 0.3 of full volume; the other setters use 1.0 and 0.
			mTTSManager.setVolume(0.3f, 0.3f);
		}
	}

	/**
	 * 设置正常音量
	 */
	public void setHeighVoice() {
		if (mTTSManager != null) {
			mTTSManager.setVolume(1.0f, 1.0f);
		}
	}

	/**
	 * 设置静音
	 */
	public void setMuteVoice() {
		if (mTTSManager != null) {
			mTTSManager.setVolume(0f, 0f);
		}
	}
}
