/*
 * Serves as the recipients field's validator in BaseComposeActivity. It tokenizes with
 * Rfc822Tokenizer and reuses the activity's address check, so inline validation and send apply the
 * same rule.
 */
package com.ixneren.vc.android.common.mail;

import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.widget.AutoCompleteTextView;

class RecipientValidator implements AutoCompleteTextView.Validator {

	final BaseComposeActivity owner;

	RecipientValidator(BaseComposeActivity owner) {
		this.owner = owner;
	}
	
	/**
	 * Accepts the text when at least one of its tokens holds a valid email
	 * address.
	 */
	@Override
	public boolean isValid(CharSequence text) {
		// Null or empty text is rejected, and so is text with no non-empty address.
		if (text == null || text.length() == 0) {
			return false;
		}
		
		Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(text);
		for (Rfc822Token token : tokens) {
			String address = token.getAddress();
			if (TextUtils.isEmpty(address)) {
				continue;
			}
			
			if (BaseComposeActivity.isValidAddress(address)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public CharSequence fixText(CharSequence invalidText) {
		return null;
	}
}
