package com.ixneren.common.android;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables the submit button only while the message field holds some text.
 */
class MessageTextWatcher implements TextWatcher {
	final FeedbackActivity activity;

	MessageTextWatcher(FeedbackActivity activity) {
		this.activity = activity;
	}

	public void afterTextChanged(Editable s) {
		// Runs after every edit, so clearing the field disables the button again; text of spaces
		// alone still enables it.
		activity.submitButton.setEnabled(s.length() > 0);
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		//not used
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		//not used
	}
}
