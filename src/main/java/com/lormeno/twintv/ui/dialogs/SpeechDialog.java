package com.lormeno.twintv.ui.dialogs;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.EventCategory;

import java.util.List;

/**
 * Search by voice: the search popup opens listening, and the best match heard is put in the field
 * and searched as if typed. After an error the popup stays open for typing.
 */
public final class SpeechDialog extends SearchDialog implements RecognitionListener {

	private final TwinTVBaseActivity activity;
	private SpeechRecognizer recognizer;

	public SpeechDialog(TwinTVBaseActivity activity) {
		super(activity);
		this.activity = activity;
	}

	/**
	 * Makes the recognizer ready; start() listens with it.
	 */
	public void prepare() {
		if (recognizer == null) {
			recognizer = SpeechRecognizer.createSpeechRecognizer(getContext());
			recognizer.setRecognitionListener(this);
		}
	}

	public void start(String showButtonName) {
		showWithName(EventCategory.ui, showButtonName);
		// Without the microphone permission it is asked for, and the popup stays open for typing.
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.RECORD_AUDIO }, 0);
			return;
		}
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		recognizer.startListening(intent);
	}

	@Override
	public void onResults(Bundle results) {
		List<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		if (matches != null && !matches.isEmpty()) {
			searchField.setText(matches.get(0));
			search(new ActionEvent(EventCategory.ui, "Speech"));
		}
	}

	@Override
	public void onError(int error) {
		// the popup stays open for typing
	}

	@Override
	public void onReadyForSpeech(Bundle params) {
	}

	@Override
	public void onBeginningOfSpeech() {
	}

	@Override
	public void onRmsChanged(float rmsdB) {
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
	}

	@Override
	public void onEndOfSpeech() {
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
	}

	/**
	 * Keeps the text of a showing popup under its own key, apart from the search popup's.
	 */
	public Bundle saveState(Bundle outState) {
		if (isShowing()) {
			outState.putString("SPEECH_TEXT", getSearchText());
		}
		return outState;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		String text = savedInstanceState.getString("SPEECH_TEXT");
		if (text != null) {
			searchField.setText(text);
			showWithoutLog();
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		if (recognizer != null) {
			recognizer.destroy();
		}
	}
}
