/*
 * Closes the full-screen offer activity when its back button is tapped.
 */
package com.ixneren.ads.lib;

import android.view.View;

/*package*/ class CloseOfferClickListener implements View.OnClickListener {
	final FullScreenOfferActivity activity;
	
	CloseOfferClickListener(FullScreenOfferActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
