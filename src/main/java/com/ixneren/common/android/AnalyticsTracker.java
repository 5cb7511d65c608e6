/*
 * Forwards session starts and ends and named events, with optional string parameters, to static
 * calls on com.b.a.f. Session and dialog calls first check that the registry from RegistryHolder
 * has analytics enabled. The two session calls log any Throwable instead of letting it reach the
 * caller. Subclasses supply getAppName, which startSession passes along with the context.
 */
package com.ixneren.common.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public abstract class AnalyticsTracker {
	
	public AnalyticsTracker() {
		com.b.a.f.a(false);
	}
	
	public void startSession(Context context) {		
		if (RegistryHolder.getRegistry().isAnalyticsEnabled()) {
			try {
				com.b.a.f.a(context, getAppName());
				com.b.a.f.a();
			} catch (Throwable t) {
				Logger.error("_VC_Analytics", "Analitics exception: " + t);
			}
		}
	}
	
	public void endSession(Context context) {
		if (RegistryHolder.getRegistry().isAnalyticsEnabled()) {
			try {
				com.b.a.f.a(context);
			} catch (Throwable t) {
				Logger.error("_VC_Analytics", "Analitics exception: " + t);
			}
		}
		
	}
	
	public void trackRateDialogShown() {
		if (RegistryHolder.getRegistry().isAnalyticsEnabled()) {
			com.b.a.f.a("RateDialogShown");
		}
	}
	
	public void trackUpdateDialogShown() {
		if (RegistryHolder.getRegistry().isAnalyticsEnabled()) {
			com.b.a.f.a("UpdateDialogShown");
		}
	}
	
	public void trackEvent(String event) {
		com.b.a.f.a(event);
	}
	
	public void trackEventWithParams(String event, String ... idValuePairs) {
		com.b.a.f.a(event, toMap(idValuePairs));
	}
	
	public static Map singleValueMap(String value) {
		Map map = new HashMap(1);
		map.put("value", value);
		
		return map;
	}
	
	/**
	 * Reads the arguments as key, value, key, value, and a lone argument goes to singleValueMap
	 * instead. An unpaired last key is skipped, so ("a","1","b") gives {a=1}. A repeated key keeps
	 * its later value, and no arguments gives an empty map.
	 */
	public static Map toMap(String ... keyValues) {
		if (keyValues.length == 1) {
			return singleValueMap(keyValues[0]);
		}
		Map map = new HashMap((keyValues.length + 1) / 2);
		for (int i=0; i<keyValues.length - 1; i+=2) {
			map.put(keyValues[i], keyValues[i+1]);
		}
		
		return map;
	}
	
	public abstract String getAppName();

}
