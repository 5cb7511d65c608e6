/*
 * Holds the offer wall and full-screen offers in memory and loads them at construction from two
 * text files in the cache directory. It starts an AdsRefreshTask when either list is missing or
 * the last refresh is over three days old. "offerwall" holds the group name on its first line and
 * then one offer per line; "fullScreenOffers" holds only offer lines. The static writers are
 * called by the refresh task, which also sets the package-private fields directly.
 */
package com.ixneren.ads.lib;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

import com.ixneren.common.FileUtils;
import com.ixneren.common.android.AppInfo;
import com.ixneren.common.android.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class OfferCache {
	/**
	 * Decided once in the constructor from the WRITE_EXTERNAL_STORAGE permission, and used by
	 * getCacheDirectory.
	 */
	private boolean externalStorageAllowed;
	OfferGroup offerWall;
	List fullScreenOffers;
	
	/**
	 * Starts at 30000; the refresh task doubles it after each IOException and resets it after a
	 * success.
	 */
	long retryDelayMillis;
	
	Context appContext;
	
	public OfferCache(Context appContext) {
		// Keeping the application context means a passed-in activity is not retained by this
		// object.
		this.appContext = appContext.getApplicationContext();
		externalStorageAllowed = AppInfo.hasPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		this.retryDelayMillis = 30000; // 30 seconds
		
		try {
			Logger.info("IxnerenAds", "loading cached ads");
			
			String cacheDir = getCacheDirectory().getAbsolutePath();
			offerWall = readOfferWall(cacheDir);
			fullScreenOffers = readFullScreenOffers(cacheDir);
		} catch ( Throwable e) {
			Logger.warning("IxnerenAds", "could not get offers from cache: " + e.getLocalizedMessage());
		}
		
		refreshIfStale();
	}
	
	public OfferGroup getOfferWall() {
		return offerWall;
	}
	
	public boolean isOfferWallValid() {
		return offerWall!=null && !offerWall.isEmpty();
	}
	
	public List getFullScreenOffers() {
		return fullScreenOffers;
	}
	
	public boolean hasFullScreenOffers() {
		return (fullScreenOffers!=null && !fullScreenOffers.isEmpty());
	}

	private void refreshIfStale() {
		// 1000*60*60*24*3 is 259,200,000 ms, which still fits in int arithmetic before widening to
		// long.
		long minDelay = 1000 * 60 * 60 * 24 * 3; // 3 days
		// A default of 0 means never refreshed, so now minus 0 always exceeds minDelay.
		long lastRefreshTime = PreferenceManager.getDefaultSharedPreferences(appContext).getLong("last_refresh_time", 0);
		
		long now = System.currentTimeMillis(); 
		
		if (offerWall==null || fullScreenOffers==null || now - lastRefreshTime > minDelay) {
			new AdsRefreshTask(this).execute();
		} else {
			Logger.info("IxnerenAds", "No need to refresh ads");
		}
		
	}
	
	final File getCacheDirectory() throws IOException {
		File directory;

		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
			// pre Froyo, there was no getExternalCacheDir function,
			// so we store in internal storage.
			directory = appContext.getCacheDir();
		} else {
			if (externalStorageAllowed) {
				directory = appContext.getExternalCacheDir();
			} else {
				directory = appContext.getCacheDir();
			}
		}
		
		// getExternalCacheDir returns null when external storage is unavailable, and this turns
		// that into an IOException.
		if (directory==null) {
			throw new IOException("cache dir not available");
		}
		
		return directory;
	}

	
	/**
	 * The group name goes on the first line, so readOfferWall can take lines[0] as the name.
	 */
	static void writeOfferWall(String parentDir, OfferGroup offerGroup) throws IOException {
		String offersFileName = FileUtils.joinPath(parentDir, "offerwall");
		
		FileWriter writer = new FileWriter(offersFileName);
		writer.append(offerGroup.getName());
		writer.append("\n");
		writeOffers(writer, offerGroup.getOffers());
		writer.close();
	}
	
	static void writeFullScreenOffers(String parentDir, List offers) throws IOException {
		String offersFileName = FileUtils.joinPath(parentDir, "fullScreenOffers");

		FileWriter writer = new FileWriter(offersFileName);
		writeOffers(writer, offers);
		writer.close();
	}
	
	/**
	 * Reading splits on newlines, so each Offer.write call must produce exactly one line.
	 */
	private static void writeOffers(Writer writer,  List offers) throws IOException {
		for (Object offer : offers) {
			((Offer)offer).write(writer);
			writer.append("\n");
		}
	}
	
	private static OfferGroup readOfferWall(String directory) throws IOException {
		String offersFileName = FileUtils.joinPath(directory, "offerwall");
		// Each non-empty line after the offset must parse as one offer.
		String[] lines = FileUtils.readFileToString(offersFileName).split("\\r?\\n");
		// An empty file splits into a single empty string, which gives an empty group name and no
		// offers.
		String groupName = lines[0];
		List offers = parseOffers(lines, 1);
		return new OfferGroup(groupName, offers);
	}
	
	private static List readFullScreenOffers(String directory) throws IOException {
		String offersFileName = FileUtils.joinPath(directory, "fullScreenOffers");
		String[] lines = FileUtils.readFileToString(offersFileName).split("\\r?\\n");
		return parseOffers(lines,0);
	}
	
	/**
	 * String.split drops trailing empty strings, so "a\nb\n" becomes two lines and the final
	 * newline adds no entry.
	 */
	private static List parseOffers(String[] lines, int startOffset) {
		List offers = new ArrayList(lines.length);
		for (int i = startOffset, length = lines.length; i<length; i++) {
			// An empty list is written as an empty file, which splits into one empty line.
			if (lines[i].length() > 0) {
				offers.add(Offer.parse(lines[i]));
			}
		}
		return offers;
	}
	
}
