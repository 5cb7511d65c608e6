/*
 * Background task that installs every database extension through the given resolver, then installs
 * a catalog and its version read from two fixed files on external storage, and finally shows a
 * long toast that reports success or failure.
 */
package com.ixneren.vc.cards;

import android.os.AsyncTask;
import android.widget.Toast;

import com.ixneren.common.FileUtils;
import com.ixneren.common.android.StringResolver;
import com.ixneren.vc.android.common.CatalogReader;
import com.ixneren.vc.android.common.actor.DbExtensionInstaller;

import java.io.IOException;

class DebugCatalogLoader extends AsyncTask<Void, Void, Boolean> {
	final GalleryActivity activity;
	private final StringResolver contentSource;
	
	DebugCatalogLoader(GalleryActivity activity, StringResolver contentSource) {
		this.activity = activity;
		this.contentSource = contentSource;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		DbExtensionInstaller.installAll(activity, contentSource, null, true);
		
		CatalogReader catalogReader = new CatalogReader(activity);
		String catalog;
		String version;
		// An IOException from either read or from installCatalog returns false, so a missing
		// version file fails the task even when the catalog file exists.
		try {
			catalog = FileUtils.readFileToString("/mnt/sdcard/debug/catalog.json");
			version = FileUtils.readFileToString("/mnt/sdcard/debug/catalog.version");
			catalogReader.installCatalog(catalog, version, null);
		} catch (IOException e) {
			return false;
		}
		
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		showResult(result);
	}
	
	/**
	 * Runs on the UI thread through onPostExecute and maps true to "Done." and false to "Failed."
	 */
	protected void showResult(Boolean result) {
		super.onPostExecute(result);
		String text = result ? "Done." : "Failed.";
		Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	

}
