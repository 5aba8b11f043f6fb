/*
 * Timer task that waits for the navigation prompt to end, then posts the deferred pause to the UI
 * thread and stops the shared timer; the stored context must be an Activity.
 */
package com.ellaza.meldeza.launcher.control;

import android.app.Activity;

import java.util.TimerTask;

class PauseCheckTask extends TimerTask {

	private final String method;

	PauseCheckTask(String method) {
		this.method = method;
	}

	@Override
	public void run() {
		if (!KuwoMusicController.isNaviplaying) {// 每秒检查一次 导航播报结束后再在主线程执行暂停
			((Activity)KuwoMusicController.context).runOnUiThread(new PauseRunnable(this,method));
			KuwoMusicController.pauseTask.cancel();
			KuwoMusicController.pauseTimer.cancel();
		}
	}

}
