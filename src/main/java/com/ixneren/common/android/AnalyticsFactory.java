/*
 * Holds one process-wide AnalyticsTracker. setAnalytics must be called before getAnalytics, which
 * asserts that a tracker has been set.
 */
package com.ixneren.common.android;

public class AnalyticsFactory {
	private static AnalyticsTracker analytics;
	
	public static AnalyticsTracker getAnalytics() {
		Logger.assertTrue(analytics != null, "You must call AnalyticsFactory.setAnalytics() first.");
		return analytics;
	}
	
	public static void setAnalytics(AnalyticsTracker analytics) {
		AnalyticsFactory.analytics = analytics;
	}
}
