/*
 * Startup task for the loader screen. On a background thread it initializes the app and pads the
 * elapsed time up to 1200 ms. It then has the UI thread release the activity's wake lock and open
 * the gallery, while the remaining startup steps keep running in the background. The catalog and
 * extension steps report into the activity's progress counters.
 */
package com.ixneren.vc.cards;

import android.content.Context;
import android.os.AsyncTask;

import com.ixneren.common.android.Logger;
import com.ixneren.common.android.AppInfo;
import com.ixneren.common.android.registration.Registration;
import com.ixneren.vc.android.common.CatalogReader;
import com.ixneren.vc.android.common.UploadMasterConnectionFactory;
import com.ixneren.vc.android.common.actor.DbExtensionInstaller;
import com.ixneren.vc.android.common.sharing.C2dmReceiver;
import com.ixneren.vc.cards.vending.BillingService;

import java.io.IOException;

class LoaderInitTask extends AsyncTask<Void, Void, Void> {
	final LoaderActivity activity;
	
	LoaderInitTask(LoaderActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		long start = System.currentTimeMillis();
		
		initApp();
		
		// The elapsed time is cast to int; an init taking 400 ms sleeps 800 ms, and one taking
		// 1500 ms does not sleep.
		int timePassed = (int)(System.currentTimeMillis() - start);
		int timeWanted = 1200;
		if (timePassed < timeWanted) {
			try {
				Thread.sleep(timeWanted - timePassed);
			} catch (InterruptedException e) {
			}
		}
		
		// publishProgress makes onProgressUpdate run on the UI thread while finishStartup
		// continues here, so the gallery opens before those steps finish.
		publishProgress((Void[]) null);
		
		finishStartup();
		
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Void... values) {
		activity.wakeLock.release();
		activity.openGallery();
	}

	@Override
	protected void onPostExecute(Void result) {
	}
	
	private void initApp() {
		AppInitializer.initializeFromActivity(activity);
		
		Context appContext = activity.getApplicationContext();
		int[] versionCode = new int[1];
		// Registration reruns and the reminder setting is cleared only when a stored version can
		// be read and it is at most 22.
		if (AppInfo.readStoredVersion(appContext, versionCode)) {
			if (versionCode[0] <= 22) {
				Registration.register(appContext);
				
				RegisterBirthdayRemindersActivity.clearReminderSetting(appContext);
			}
		}
		
		BackgroundNetworkingService.start(appContext);
		
		DbExtensionInstaller.installApkExtension(appContext, activity.extensionProgress);
		
		// Any catalog error is logged and dropped, so startup still reaches the gallery.
		try {
			CatalogReader catalogReader = new CatalogReader(appContext);
			catalogReader.ensureCatalog(activity.catalogProgress);
		} catch (Exception e) {
			Logger.error("_VC_Loader", "IOException on catalog init ", e);
		}
	}
	
	private void finishStartup() {
		C2dmReceiver.ensureRegistered(activity);
		new RateDialog().show(activity);
		
		UploadMasterConnectionFactory connectionFactory = UploadMasterConnectionFactory.create(activity);
		String updateUrl = connectionFactory.buildUrl("/latest.txt");
		new UpdateNotification().show(updateUrl, activity);
		
		BillingService.start(activity, true);
	}
}
