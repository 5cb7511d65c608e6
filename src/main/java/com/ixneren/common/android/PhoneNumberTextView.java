package com.ixneren.common.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * A text field for a phone number, validated by PhoneNumberValidator; isValid turns false once
 * the validator finds the text invalid.
 */
public class PhoneNumberTextView extends AutoCompleteTextView {
	/**
	 * Starts true, so a field the validator has not yet checked counts as valid.
	 */
	boolean isValid = true;

	public PhoneNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The validator goes through AutoCompleteTextView's validation, not through every
		// keystroke.
		setValidator(new PhoneNumberValidator(this));
	}
}
