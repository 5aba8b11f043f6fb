/*
 * Runs on the UI thread to apply the deferred pause for the event name it was given.
 */
package com.ellaza.meldeza.launcher.control;

class PauseRunnable implements Runnable {

	final PauseCheckTask owner;
	private final String method;

	PauseRunnable(PauseCheckTask owner, String method) {
		this.method = method;
		this.owner = owner;
	}

	@Override
	public void run() {
		KuwoMusicController.doPauseLogic(method);
	}
}
