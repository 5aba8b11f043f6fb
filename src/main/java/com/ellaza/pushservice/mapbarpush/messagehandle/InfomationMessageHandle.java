package com.ellaza.pushservice.mapbarpush.messagehandle;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Vibrator;

import com.ellaza.pushservice.mapbarpush.bean.MessageBean;

/*
 * 透传消息的处理
 * 
 */
public class InfomationMessageHandle extends BaseMessageHandle implements MediaPlayer.OnCompletionListener {
	
	/**
	 * A private copy of the context, because the base class field is not visible here.
	 */
	private Context mContext;

	public InfomationMessageHandle(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public void handleMessage(Intent messageIntent) {
		MessageBean messageBean = (MessageBean) messageIntent.getSerializableExtra("messageBean");
		// Only sound and vibration are produced; no notification is shown.
		vibratorSoundOn(messageBean.getShakeable(), messageBean.getBellable());
	}
	
	/**
	 * 响铃和震动
	 */
	private void vibratorSoundOn(int shakeable, int bellable) {
		try {
			// Both effects depend on the master notification switch and on the message's own flag.
			if (isNotificationEnabled()) {
				if (bellable == 1 && isNotificationSoundEnabled()) {
					// Play default notification sound
					MediaPlayer mp = new MediaPlayer();
					// The player releases itself in onCompletion. If any step throws, it is left
					// unreleased.
					mp.setOnCompletionListener(this);
					mp.setDataSource(mContext,
							RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
					mp.prepare();
					mp.start();
				}
				if (shakeable == 1 && isNotificationVibrateEnabled()) {
					Vibrator vibrator = (Vibrator) mContext
							.getSystemService(Context.VIBRATOR_SERVICE);
					// Alternates 400 ms vibrations with zero-length pauses, once.
					long[] pattern = { 0, 400, 0, 400 };
					vibrator.vibrate(pattern, -1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	


	@Override
	public void onCompletion(MediaPlayer mp) {
		// When the sound stops playing, release the media player resources.
		mp.release();
	}

}
