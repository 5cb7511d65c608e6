package com.ixneren.vc.android.common.sharing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;

import com.ixneren.vc.android.common.service.BackgroundNetworkingService;
import com.ixneren.vc.android.common.service.ServiceBinder;
import com.ixneren.vc.android.common.service.VideoUploadHandler;
import com.ixneren.vc.common.UploadRequest;

import java.util.List;

/**
 * A networking service for the share screens to bind in place of the given service class, which only
 * records the uploads it is handed.
 */
class UploadRecorder {
	/**
	 * The recorder is registered under boundClass's component name, whatever the anonymous
	 * service's own class.
	 */
	static void bind(Application app, Class<? extends Service> boundClass, final List<UploadRequest> uploads) {
		BackgroundNetworkingService service = new BackgroundNetworkingService() {
			@Override
			public VideoUploadHandler getVideoUploader() {
				// A new handler on each call; each one adds to the caller's list on whatever
				// thread calls startUpload.
				return new VideoUploadHandler(this) {
					@Override
					public void startUpload(UploadRequest request) {
						uploads.add(request);
					}
				};
			}
		};
		// The service is never created through its lifecycle; only this binder is handed to
		// binding screens.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, boundClass), new ServiceBinder(service));
	}
}
