// Stand-in for the navigation engine's speaker (com.ellaza.navi, native engine): queues text on
// the session's TextToSpeech.
package com.ellaza.navi;

public class NaviSpeaker {

	public static void enqueue(String text) {
		NaviSession.getInstance().enqueue(text);
	}

	public static boolean isPlaying() {
		return NaviSession.getInstance().speaking > 0;
	}

	public static void stop() {
		NaviSession.getInstance().stop();
	}
}
