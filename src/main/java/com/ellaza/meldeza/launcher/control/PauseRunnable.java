package com.ellaza.meldeza.launcher.control;

/**
 * Carries the deferred event name to doPauseLogic on the UI thread.
 */
class PauseRunnable implements Runnable {

	final PauseCheckTask owner;
	private final String temMethod;

	PauseRunnable(PauseCheckTask owner, String string) {
		temMethod = string;
		this.owner = owner;
	}

	@Override
	public void run() {
		KuwoMusicController.doPauseLogic(temMethod);
	}
}
