/*
 * Validates text for a PhoneNumberTextView by delegating to an optional inner validator; without
 * an inner validator, all text is accepted.
 */
package com.ixneren.common.android;

import android.widget.AutoCompleteTextView;

class PhoneNumberValidator implements AutoCompleteTextView.Validator {
	final PhoneNumberTextView view;
	private AutoCompleteTextView.Validator validator = null;

	PhoneNumberValidator(PhoneNumberTextView view) {
		this.view = view;
	}
	
	@Override
	public CharSequence fixText(CharSequence invalidText) {
		// AutoCompleteTextView calls fixText only for text judged invalid, so this marks the view
		// invalid and returns the text unchanged.
		view.isValid = false;
		return invalidText;
	}

	@Override
	public boolean isValid(CharSequence text) {
		return validator != null ? 
			validator.isValid(text) :
			true;
	}
	
	public void setValidator(AutoCompleteTextView.Validator validator) {
		this.validator = validator;
	}

}
