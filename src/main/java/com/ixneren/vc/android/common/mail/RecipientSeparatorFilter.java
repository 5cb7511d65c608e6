package com.ixneren.vc.android.common.mail;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

class RecipientSeparatorFilter implements InputFilter {
	
	final BaseComposeActivity owner;
	
	RecipientSeparatorFilter(BaseComposeActivity owner) {
		this.owner = owner;
	}

	/**
	 * Smart multiple recipient separator.
	 */
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		// quick check - did they enter a single space?
		CharSequence insert = null;
		// Only a single typed space is handled; pastes and longer inserts pass through unchanged.
		if ((end - start == 1) && (source.charAt(start) == ' ')) {
			boolean foundDot = false;
			// A space typed at the very start has nothing before it to scan, so it is kept.
			if (dstart > 0) {
				// scan back to the nearest '@' or comma, noting whether a dot
				// was passed on the way
				search:
				while (--dstart >= 0) {
					final char c = dest.charAt(dstart);
					switch (c) {
					case '@':
						if (foundDot) {
							insert = ", ";
						}
						break search;
					case '.':
						foundDot = true;
						continue;
					// A comma reached first means this recipient is already separated.
					case ',':
						return null; // keep as original
					}
				}
			}

			if (insert != null) {
				// if it's a spanned, we want to keep the formatting and
				// spans
				if (source instanceof Spanned) {
					// Prepends the comma to the typed space, which keeps any spans the space
					// carries.
					SpannableStringBuilder builder = new SpannableStringBuilder(
							",");
					builder.append(source);
					insert = builder;
				}

				return insert;
			}
		}

		return null; // no change
	}
}
