/*
 * Fills one shared RateDialogResources object with this app's title, message and three button
 * texts once, when the class loads; every RateDialog passes that same object to RatePrompt.
 */
package com.ixneren.vc.cards;

import com.ixneren.common.android.RateDialogResources;
import com.ixneren.common.android.RatePrompt;

/**
 * The app's rate prompt, with this app's texts.
 */
class RateDialog extends RatePrompt {
	private static final RateDialogResources resources = new RateDialogResources();
	static {
		resources.titleResId = R.string.rate_title;
		resources.messageResId = R.string.rate_message;
		resources.positiveResId = R.string.rate_now;
		resources.neutralResId = R.string.rate_later;
		resources.negativeResId = R.string.rate_never;
	}

	RateDialog() {
		super(resources);
	}
}
