package com.ixneren.vc.cards;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixneren.vc.android.common.service.ServiceBinder;
import com.ixneren.vc.android.common.service.CatalogListener;

/**
 * While the service is bound, links the gallery to the catalog downloader the service exposes and
 * registers the activity as its listener. A disconnect undoes all three steps.
 */
class GalleryServiceConnection implements ServiceConnection {
	final GalleryActivity activity;

	GalleryServiceConnection(GalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.catalogUpdater = ((ServiceBinder) service).getService().getCatalogDownloader();
		activity.serviceBound = true;
		activity.catalogUpdater.setListener(activity);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// The listener is cleared before catalogUpdater is nulled, because this call needs that
		// reference.
		activity.catalogUpdater.setListener((CatalogListener) null);
		activity.serviceBound = false;
		activity.catalogUpdater = null;
	}
}
