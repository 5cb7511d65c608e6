/*
 * Tracks which visible catalog templates the user has seen and posts a notification when enough
 * new ones have piled up. Seen ids are kept as one CSV string in default shared preferences,
 * together with a last-seen timestamp. checkNewExtensions loads the local catalog and gets the
 * unseen ids from findNewTemplates. It notifies only when at least two are new and the last save
 * is more than a week old. Every save, including the first-run baseline, resets the timestamp.
 */
package com.ixneren.vc.cards;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixneren.common.CsvUtils;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.NotificationBuilder;
import com.ixneren.vc.android.common.AnalyticsTracker;
import com.ixneren.vc.android.common.CatalogReader;
import com.ixneren.vc.common.Catalog;
import com.ixneren.vc.common.CatalogEntry;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NewExtensionTracker {
	/**
	 * Shared empty set returned on first run; adding to it would change every later first-run
	 * result.
	 */
	private static final Set<String> noTemplates = new HashSet<String>();
	private Context context;
	
	public NewExtensionTracker(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns right after starting a RefreshThread, which is given this tracker and the catalog
	 * URL.
	 */
	public void scheduleCheck(String catalogUrl) {
		new RefreshThread(this, catalogUrl).start();
	}
	
	public Set<String> findNewTemplates(Catalog catalog) {
		Set<String> all = collectVisibleIds(catalog);
		Set<String> seen = loadSeenTemplates(); 
		// An empty stored set counts as a first run, so all current ids become the baseline and
		// none count as new. Otherwise the result is the visible ids minus the seen ones: visible
		// {a,b,c} with seen {a} gives {b,c}.
		if (seen.isEmpty()) {
			saveSeenTemplates(all);
			return noTemplates;
		} else {
			all.removeAll(seen);
			return all;
		}
	}
	
	/**
	 * Walks one level of nesting. Top-level entries are treated as categories and only their child
	 * entries are collected, skipping hidden children and categories whose children are null.
	 */
	private Set<String> collectVisibleIds(Catalog catalog) {
		List<CatalogEntry> categories = catalog.getEntryList();
		Set<String> ids = new HashSet<String>(categories.size());
		for (CatalogEntry category : categories) {
			CatalogEntry[] templates = category.entries;
			if (templates!=null) {
				for (CatalogEntry template : templates) {
					if (!template.isHidden) {
						ids.add(template.entryId);
					}
				}
			}
		}
		
		return ids;
	}
	
	public long getLastSeenTime() {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong("last_seen_time", 0);
	}
	
	/**
	 * Reads, modifies and writes back the whole set, which also refreshes last_seen_time.
	 */
	void markSeen(String templateId) {
		Set<String> seenTemplates = loadSeenTemplates();
		seenTemplates.add(templateId);
		saveSeenTemplates(seenTemplates);
	}
	
	private void saveSeenTemplates(Set<String> set) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("seen_templates", CsvUtils.join(set));
		editor.putLong("last_seen_time", System.currentTimeMillis());
		editor.commit();
	}
	
	private Set<String> loadSeenTemplates() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String serialized = prefs.getString("seen_templates", "");
		Set<String> set = CsvUtils.splitToSet(serialized);
		// A null from splitToSet becomes an empty mutable set, so callers can add to it and call
		// removeAll on it.
		return (set == null) ? new HashSet<String>() : set;
	}
	
	public static void checkNewExtensions(Context context) {
		NewExtensionTracker tracker = new NewExtensionTracker(context);
		CatalogReader catalogReader = new CatalogReader(context);
		
		Catalog catalog;
		try {
			catalog = catalogReader.loadCatalog();
		} catch (IOException e) {
			Logger.error("_VC_NewExtensionTracker", "Could not get catalog. ", e);
			return;
		}
		
		int numNewTemplates = tracker.findNewTemplates(catalog).size();
		long lastSeenTime = tracker.getLastSeenTime();
		long now = System.currentTimeMillis();
		long quietTime = now-lastSeenTime;
		
		long willNotDisturbInterval = 7L * 24L * 3600L * 1000L; //1 week 
		
		// findNewTemplates runs first and may save, so on a first run last_seen_time has just been
		// set and quietTime is near zero. Three new ids with the last save eight days ago trigger
		// a notification; the same ids after six days do not.
		if (lastSeenTime!=0 && numNewTemplates>=2 && quietTime > willNotDisturbInterval) {
			Intent intent = new Intent(context, GalleryActivity.class);
			intent.putExtra("notid", "newExtensionsReady");
			 
			String title = context.getString(R.string.new_templates_notification_ticker, numNewTemplates);
			int icon = R.drawable.notification_icon;
			String detailsText = context.getString(R.string.new_templates_notification_text);
			
			NotificationBuilder notificationBuilder = new NotificationBuilder(context);
			notificationBuilder.setTicker(title)
								.setText(detailsText)
								.setTitle(title)
								.setIcon(icon)
								.setAutoCancel(true)
								.setIntent(intent);
			
			Notification notification = notificationBuilder.build();
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// A fixed id means a later notification replaces the earlier one instead of stacking.
			notificationManager.notify(777, notification); //NOTIF_ID
			
			AnalyticsTracker.getInstance().trackExtensionsNotification(numNewTemplates);
		}
	}
}
