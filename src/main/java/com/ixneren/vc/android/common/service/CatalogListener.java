/*
 * Called by the downloader after a download reports that a newer catalog was found.
 */
package com.ixneren.vc.android.common.service;

public interface CatalogListener {

	public void onCatalogUpdated();
	
}
