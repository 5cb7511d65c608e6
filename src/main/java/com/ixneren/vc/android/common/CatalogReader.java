/*
 * Keeps a catalog JSON file, its version file and the images the catalog references in the catalog
 * storage directory, seeding them from the bundled assets. installCatalog writes both files,
 * parses the JSON, gathers image URIs through the recursive collectImageUris and copies each image
 * out of the assets. loadCatalog and ensureCatalog install from assets only when the stored JSON
 * is missing. All file work is serialized on the static lock, which every instance shares.
 */
package com.ixneren.vc.android.common;

import android.content.Context;
import android.content.res.Resources;

import com.ixneren.common.FileUtils;
import com.ixneren.common.android.AppInfo;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.RatioCounter;
import com.ixneren.vc.android.common.actor.StoragePaths;
import com.ixneren.vc.common.Catalog;
import com.ixneren.vc.common.CatalogEntry;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;

public class CatalogReader {
	
	/**
	 * Shared by all instances, so no two readers write and read the catalog files at once. Java
	 * monitors are reentrant, so loadCatalog can hold the lock while installCatalog takes it
	 * again.
	 */
	public static Object lock = new Object();
	
	/**
	 * Static, so setIncludeHidden affects every later collection in the process. While it is
	 * false, a hidden entry and all of its nested entries add no images.
	 */
	private static boolean includeHidden;
	private Resources resources;
	private int density;
	private final String catalogPath = FileUtils.joinPath(StoragePaths.getCatalogDir(), "catalog.json");
	private final String versionPath = FileUtils.joinPath(StoragePaths.getCatalogDir(), "catalog.version");
	
	public CatalogReader(Context context) {
		density = AppInfo.getDensity(context);
		resources = context.getResources();
		
	}
	
	public int getVersion() {
		synchronized(lock) {
			int v;
			try {
				v = Integer.valueOf(FileUtils.readFileToString(versionPath));
			} catch(Exception e) {
				Logger.error("_VC_CatalogReader", "Could not fetch current version: " + e.getMessage(), e);
				// A missing or non-numeric version file is logged and reported as version 0
				// instead of being thrown.
				v = 0;
			}
			return v;
		}
	}
	
	/**
	 * SneakyThrows lets an IOException from opening the assets escape, although the method
	 * declares none.
	 */
	@SneakyThrows
	public void copyFromAssets(RatioCounter rc) {
		installCatalog(FileUtils.readToString(resources.getAssets().open("catalog.json")), FileUtils.readToString(resources.getAssets().open("catalog.version")), rc);
	}
	
	public void installCatalog(String json, String version, RatioCounter progress) throws IOException {
		synchronized (lock) {
			// Both files are written before parsing, so if parsing fails the new files stay
			// written.
			FileUtils.writeStringToFile(catalogPath, json);
			FileUtils.writeStringToFile(versionPath, version);
			Catalog catalog = Catalog.fromJson(json);
			
			// A set, so an image that several entries reference is copied once and counted once in
			// progress.
			Set<String> imageUris = new HashSet<String>();
			collectImageUris(catalog.getEntryList(), imageUris);
			
			String catalogDir = StoragePaths.getCatalogDir();
			
			if (progress != null) {
				progress.addToTotal(imageUris.size());
			}
			// Each image is read from assets under catalog/ but stored under only its file name,
			// which is the path getImagePath rebuilds. Empty URIs, which can come in through
			// additionalImages, are skipped but still counted, so the hits reach the total.
			for (String imageUri : imageUris) {
				if (imageUri.length() > 0) {
					Logger.debug("_VC_CatalogReader", "Copying assets catalog uri " + imageUri);
					InputStream inputStream = resources.getAssets().open("catalog/" + imageUri);
					FileUtils.writeStreamToFile(FileUtils.joinPath(catalogDir, FileUtils.getFileName(imageUri)), inputStream);
				}

				if (progress != null) {
					progress.incrementHits();
				}
			}
		}
	}
	
	public static void collectImageUris(List<CatalogEntry> entries, Set<String> imageSet) {
		for(CatalogEntry e : entries) {
			if (e.isHidden && !includeHidden) {
				continue;
			}
			// Blank main image URIs are dropped here, but additional image names are added without
			// that check.
			if (e.imageUri != null && !e.imageUri.trim().equals("")) {
				imageSet.add(e.imageUri);
			}
			
			if (e.additionalImages != null) {
				imageSet.addAll(Arrays.asList(e.additionalImages));
			}
			
			if (e.entries != null) {
				collectImageUris(Arrays.asList(e.entries), imageSet);
			}
		}
	}
	
	public Catalog loadCatalog() throws IOException {
		synchronized (lock) {
			// Seeds storage from the assets on first use, with no progress reporting.
			if (!FileUtils.fileExists(catalogPath)) {
				copyFromAssets(null);
			}
			return Catalog.fromJson(FileUtils.readFileToString(catalogPath));
		}
	}
	
	public void ensureCatalog(RatioCounter progress) {
		synchronized (lock) {
			if (!FileUtils.fileExists(catalogPath)) {
				copyFromAssets(progress);
			}
		}
	}
	
	public String getImagePath(CatalogEntry entry) {
		String uri = entry.imageUri;
		// Uses only the file name of the URI, which matches where installCatalog stores the image.
		return FileUtils.joinPath(StoragePaths.getCatalogDir(), FileUtils.getFileName(uri));
	}
	
	public static void setIncludeHidden(boolean inc) {
		includeHidden = inc;
	}
}
