package com.ixneren.vc.cards;

import com.ixneren.common.android.Logger;

/**
 * Logs that the catalog changed and then reloads the gallery activity's template items.
 */
class GalleryCatalogChangeRunnable implements Runnable {
	final GalleryActivity activity;

	GalleryCatalogChangeRunnable(GalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Logger.debug("_VC_cards.gallery", "Got onCatalogChanged, reloading gallery view items.");
		activity.loadTemplateItems();
	}
}
