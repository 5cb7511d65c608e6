// A stand-in for the outside analytics SDK (obfuscated as com.b.a.f) that
// com.ixneren.common.android.AnalyticsTracker calls. The SDK can't be had; this keeps the session
// and the events in memory and sends nothing.
package com.b.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class f {
	/** The flag the tracker's constructor sets. */
	public static boolean flag;
	/** The name the last session was opened with, while it is open; null when none is open. */
	public static String session;
	/** Calls of a() in the open sessions. */
	public static int views;
	/** Event names in the order they were logged. */
	public static final List<String> events = new ArrayList<String>();
	/** The parameters of each event, at the same index as its name; empty for none. */
	public static final List<Map> eventParams = new ArrayList<Map>();

	public static void a(boolean value) {
		flag = value;
	}

	public static void a(Context context, String name) {
		session = name;
	}

	public static void a() {
		views++;
	}

	public static void a(Context context) {
		session = null;
	}

	public static void a(String event) {
		a(event, new HashMap());
	}

	public static synchronized void a(String event, Map params) {
		events.add(event);
		eventParams.add(params);
	}
}
