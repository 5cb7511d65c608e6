package com.ixneren.vc.cards;

/**
 * Runnable that reloads the gallery activity's template items when run.
 */
class GalleryReloadRunnable implements Runnable {
	final GalleryActivity activity;

	GalleryReloadRunnable(GalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadTemplateItems();
	}
}
