/*
 * Records the video cards app's template installs, purchases, new-template notifications and
 * uploads as named events through the common tracker's trackEventWithParams, and names the app by
 * the installed registry's id.
 */
package com.ixneren.vc.android.common;

import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.RegistryHolder;
import com.ixneren.vc.android.common.actor.UploadState;
import com.ixneren.vc.common.UploadService;

/**
 * The video cards events on top of the common tracker; the app registers one instance with
 * AnalyticsFactory.setAnalytics, and getInstance returns it.
 */
public class AnalyticsTracker extends com.ixneren.common.android.AnalyticsTracker {

	public static AnalyticsTracker getInstance() {
		// The cast throws ClassCastException if the analytics object registered with
		// AnalyticsFactory is not this subclass.
		return (AnalyticsTracker) AnalyticsFactory.getAnalytics();
	}

	public void trackInstalled(String templateId) {
		trackEventWithParams("TemplateInstalled", templateId);
	}

	public void trackPurchased(String templateId) {
		trackEventWithParams("TemplatePurchased", templateId);
	}

	public void trackExtensionsNotification(int newTemplates) {
		trackEventWithParams("ExtensionsNotification", String.valueOf(newTemplates));
	}

	public void trackUpload(String templateId, UploadService service, UploadState state) {
		// Parameters go as alternating name and value strings; a null service or state is sent as
		// the text "null" by String.valueOf.
		trackEventWithParams("Upload", "template", templateId, "service", String.valueOf(service), "state", String.valueOf(state));
	}

	@Override
	public String getAppName() {
		return RegistryHolder.getRegistry().getAppId();
	}
}
