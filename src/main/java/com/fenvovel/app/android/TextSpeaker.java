package com.fenvovel.app.android;

import android.speech.tts.TextToSpeech;

/**
 * Speaks a text aloud through the device's text-to-speech engine (the app's own audio plays
 * only the prompts the server sends). The engine is created with the app's context on the first
 * speak; a text asked for before the engine is ready is spoken once it is.
 */
public final class TextSpeaker implements TextToSpeech.OnInitListener {

	private static TextSpeaker instance;

	private TextToSpeech engine;

	private boolean ready;

	private String pending;

	private TextSpeaker() {
	}

	public static synchronized TextSpeaker getInstance() {
		if (instance == null) {
			instance = new TextSpeaker();
		}
		return instance;
	}

	/** Speaks the text, in place of whatever is being spoken. */
	public synchronized void speak(String text) {
		if (engine == null) {
			engine = new TextToSpeech(AndroidDataManager.getInstance().context, this);
		}
		if (ready) {
			engine.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
		} else {
			pending = text;
		}
	}

	@Override
	public synchronized void onInit(int status) {
		ready = status == TextToSpeech.SUCCESS;
		if (ready && pending != null) {
			engine.speak(pending, TextToSpeech.QUEUE_FLUSH, null, null);
		}
		pending = null;
	}
}
