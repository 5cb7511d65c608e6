package com.ixneren.vc.cards;

import android.app.Activity;
import android.app.AlertDialog;

import com.ixneren.common.android.RateDialogResources;
import com.ixneren.common.android.RatePrompt;

/**
 * The app's rate prompt: counts this launch and shows the prompt when its counts are met. show may
 * be called off the UI thread; the dialog is built and shown on it.
 */
class RateDialog extends RatePrompt implements Runnable {
	private static final RateDialogResources resources = new RateDialogResources();
	static {
		resources.titleResId = R.string.rate_title;
		resources.messageResId = R.string.rate_message;
		resources.positiveResId = R.string.rate_now;
		resources.neutralResId = R.string.rate_later;
		resources.negativeResId = R.string.rate_never;
	}

	private Activity activity;

	RateDialog() {
		super(resources);
	}

	void show(Activity activity) {
		this.activity = activity;
		countLaunch(activity);
		activity.runOnUiThread(this);
	}

	@Override
	public void run() {
		AlertDialog dialog = buildRateDialog(activity);
		if (dialog != null) {
			dialog.show();
		}
	}
}
