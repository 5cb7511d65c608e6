package com.ixneren.common.android;

/**
 * The app's switches for the shared services. An app extends it and installs its own with
 * RegistryHolder.setRegistry.
 */
public class ServiceRegistry {

	/**
	 * Both switches are on by default; a subclass overrides one to turn that service off.
	 */
	public boolean isAnalyticsEnabled() {
		return true;
	}

	public boolean isCrashReportingEnabled() {
		return true;
	}

	/**
	 * The app's id: the package of the app's registry class, which is the app's own package.
	 */
	public String getAppId() {
		// getClass() is the runtime subclass, so this gives the app's package, not this library's.
		return getClass().getPackage().getName();
	}
}
