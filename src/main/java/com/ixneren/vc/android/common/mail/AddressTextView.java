/*
 * A multi-token field that shows a single error when any token fails validation: its
 * DelegatingValidator stays installed, setValidator only swaps the delegate, and a rejected token
 * clears isValid through fixText.
 */
package com.ixneren.vc.android.common.mail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.MultiAutoCompleteTextView;

class AddressTextView extends MultiAutoCompleteTextView {
	
	boolean isValid = true;
	
	private final DelegatingValidator delegatingValidator =  new DelegatingValidator(this);
	
	@Override
	public void setValidator(AutoCompleteTextView.Validator validator) {
		delegatingValidator.setDelegate(validator);
	}
	
	@Override
	public void performValidation() {
		// Reset before each pass so that a failure from an earlier pass doesn't carry over.
		isValid = true;
		super.performValidation();
		markError(!isValid);
	}
	
	private void markError(boolean isError) {
		if (isError) {
			setError("Some email addresses are invalid.");
		} else {
			setError(null);
		}
	}
	
	public AddressTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setValidator(delegatingValidator);
	}
}
