package com.ixneren.vc.cards;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the uploaded movie's link, given to the chooser as its "li" extra, on the service.
 */
class WatchOnServiceListener implements View.OnClickListener {
	/**
	 * The link is read from the chooser's listName when the click happens, not when this listener
	 * is built.
	 */
	final FilteredActionChooser activity;

	WatchOnServiceListener(FilteredActionChooser activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.listName)));
	}
}
