// Stand-in for the navigation engine's session (com.ellaza.navi, a native engine this project
// cannot have). Only its speech part is kept: speech goes to android.speech.tts.TextToSpeech,
// and the session reports event 21 when an utterance begins and 22 when it ends.
package com.ellaza.navi;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

public class NaviSession {
	static final int EVENT_SPEECH_BEGIN = 21;
	static final int EVENT_SPEECH_END = 22;
	private static NaviSession instance;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private EventHandler handler;
	private TextToSpeech tts;
	private boolean initDone;
	private boolean ready;
	private final List<String> waiting = new ArrayList<String>();
	private int utterances;
	int speaking;

	public interface EventHandler {
		void onNaviSessionEvent(int event, Object data);
	}

	public static synchronized NaviSession getInstance() {
		if (instance == null) {
			instance = new NaviSession();
		}
		return instance;
	}

	public void init(Context context, EventHandler eventHandler, NaviSessionParams params) {
		handler = eventHandler;
		tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				synchronized (NaviSession.this) {
					initDone = true;
					ready = status == TextToSpeech.SUCCESS;
					for (String text : waiting) {
						speak(text);
					}
					waiting.clear();
				}
			}
		});
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
				fire(EVENT_SPEECH_BEGIN, utteranceId);
			}

			@Override
			public void onDone(String utteranceId) {
				ended(utteranceId);
			}

			@Override
			public void onError(String utteranceId) {
				ended(utteranceId);
			}

			@Override
			public void onStop(String utteranceId, boolean interrupted) {
				ended(utteranceId);
			}
		});
	}

	synchronized void enqueue(String text) {
		speaking++;
		if (tts != null && !initDone) {
			waiting.add(text);
		} else {
			speak(text);
		}
	}

	synchronized void stop() {
		waiting.clear();
		if (tts != null) {
			tts.stop();
		}
		speaking = 0;
	}

	private void speak(String text) {
		String id = "navi" + (++utterances);
		if (tts == null || !ready || tts.speak(text, TextToSpeech.QUEUE_ADD, null, id) != TextToSpeech.SUCCESS) {
			ended(id);
		}
	}

	private synchronized void ended(String utteranceId) {
		if (speaking > 0) {
			speaking--;
		}
		fire(EVENT_SPEECH_END, utteranceId);
	}

	private void fire(final int event, final Object data) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (handler != null) {
					handler.onNaviSessionEvent(event, data);
				}
			}
		});
	}
}
