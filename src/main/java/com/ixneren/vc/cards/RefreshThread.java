package com.ixneren.vc.cards;

import com.ixneren.common.android.HttpHelper;
import com.ixneren.common.android.Logger;
import com.ixneren.vc.common.Catalog;

import java.util.Set;

/**
 * Fetches the catalog from the given URL off the UI thread and reports how many of its templates
 * the tracker has not seen yet.
 */
class RefreshThread extends Thread {
	final NewExtensionTracker tracker;
	private final String catalogUrl;

	RefreshThread(NewExtensionTracker tracker, String catalogUrl) {
		this.tracker = tracker;
		this.catalogUrl = catalogUrl;
	}

	@Override
	public void run() {
		try {
			// The new templates are only logged. Any exception from fetching or parsing is logged
			// and ends the thread.
			Catalog catalog = Catalog.fromJson(HttpHelper.fetchString(catalogUrl));
			Set<String> newTemplates = tracker.findNewTemplates(catalog);
			Logger.debug("_VC_NewExtensionTracker", "New templates: " + newTemplates);
		} catch (Exception e) {
			Logger.error("_VC_NewExtensionTracker", "Could not check catalog " + catalogUrl, e);
		}
	}
}
