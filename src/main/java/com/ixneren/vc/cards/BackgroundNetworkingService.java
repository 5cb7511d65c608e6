package com.ixneren.vc.cards;

import android.content.Context;
import android.content.Intent;

import com.ixneren.common.android.Logger;

public class BackgroundNetworkingService extends
		com.ixneren.vc.android.common.service.BackgroundNetworkingService {

	@Override
	public void onCreate() {
		// App setup runs before the base service's onCreate.
		AppInitializer.initialize(getApplicationContext());
		super.onCreate();
	}

	public static void start(Context context) {
		final String TAG = "_VC_BackgroundNetworkingService";
		Logger.info(TAG, "Launching background Networking Service.");

		Intent intent = new Intent();
		// The component is set, as a service can't be started by an implicit intent (API 21+).
		intent.setAction("com.ixneren.vc.cards.BackgroundNetworkingService");
		intent.setClass(context, BackgroundNetworkingService.class);
		context.startService(intent);
	}
}
