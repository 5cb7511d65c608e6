/*
 * Builds a fixed tree of storage directories under a db folder inside the given location, creates
 * them, and hands out their paths with a trailing slash. The paths live in static fields set by
 * init, which must run before any getter or temp helper because they all read those fields. Each
 * directory gets an empty .nomedia file. findFreeName and createTempDir pick numbered names under
 * a prefix, and resetTempDir empties the temp folder.
 */
package com.ixneren.vc.android.common.actor;

import java.io.File;
import java.io.IOException;

public class StoragePaths {

	private static String dbRoot = null;
	private static String imageDir;
	private static String soundDir;
	private static String movieDir;
	private static String tempDir;
	private static String updatesDir;
	private static String catalogDir;
	
	private static String contactThumbnailsDir;

	public static void init(File storageLocation) {
		// Only the first call takes effect; a later call with another location keeps the first
		// paths.
		if (dbRoot == null) {
			dbRoot = storageLocation.getAbsolutePath();
			// Every other folder sits under this db folder, e.g. location /sdcard/app gives
			// /sdcard/app/db and /sdcard/app/db/image.
			dbRoot = dbRoot + '/' + "db";
			imageDir = dbRoot + '/' + "image";
			soundDir = dbRoot + '/' + "sound";
			movieDir = dbRoot + '/' + "movie";
			tempDir = dbRoot + '/' + "temp";
			updatesDir = dbRoot + '/' + "updates";
			catalogDir = dbRoot + '/' + "catalog";
			contactThumbnailsDir = dbRoot + '/' + "contact_thumbnails";
			
			createDirectories();
		}
	}
	
	private static void createDirectories() {	    
	    // dbRoot goes first because mkdir makes only the last path element and the others are its
	    // children.
	    ensureDirectory(dbRoot);
        ensureDirectory(imageDir);
        ensureDirectory(soundDir);
        ensureDirectory(movieDir);
        ensureDirectory(tempDir);
        ensureDirectory(updatesDir);
        ensureDirectory(catalogDir);
        ensureDirectory(contactThumbnailsDir);
	}

	public static void deleteDirectory(String folder) {
		File dir = new File(folder);
		if (dir.exists() && dir.isDirectory()) {
			// Only an existing directory is removed; a missing path or a plain file is left alone.
			com.ixneren.common.FileUtils.deleteRecursively(dir);
		}
	}

	public static void deleteFile(String file) {
		File fil = new File(file);
		if (fil.exists() && fil.isFile()) {
			fil.delete();
		}
	}

	public static void ensureDirectory(String dirName) {
		File dir = new File(dirName);
		if (!dir.exists()) {
			dir.mkdir();
		}
		// An empty .nomedia file tells Android's media scanner to skip the folder; createNewFile
		// leaves an existing file untouched and an IOException is swallowed.
		File noMediaFile = new File(dirName +  "/.nomedia");
		try {
		    noMediaFile.createNewFile();
		} catch (IOException e) {}
	}

	public static String getDbRoot() {
		// Getters add the trailing slash so callers can append a file name directly.
		return dbRoot + '/';
	}

	public static String getImageDir() {
		return imageDir + '/';
	}

	public static String getSoundDir() {
		return soundDir + '/';
	}

	public static String getMovieDir() {
		return movieDir + '/';
	}

	public static String getTempDir() {
		return tempDir + '/';
	}

	public static String getUpdatesDir() {
		return updatesDir + '/';
	}

	public static String getCatalogDir() {
		return catalogDir + '/';
	}

	/**
	 * Finds the lowest number n, starting at 1, for which no file
	 * prefix + n + suffix exists, and returns n + suffix. The returned name
	 * must be used immediately to avoid race conditions.
	 */
	public static String findFreeName(String prefix, String suffix) {
		String freeName = null;
		int i = 1;
		// If 1 and 2 already exist under the prefix but 3 does not, the loop stops at i = 3 and
		// returns "3" plus the suffix.
		while (true) {
			String candid = String.valueOf(i);
			String fullCandid = prefix + candid + suffix;
			if (!new File(fullCandid).exists()) {
				freeName = candid + suffix;
				break;
			}
			i++;
		}
		return freeName;
	}

	/**
	 * Creates a new temporary directory and returns a full path to it.
	 */
	public static String createTempDir() {
		// Uses an empty suffix, so the first call on an empty temp folder creates temp/1.
		String freeTempDir = tempDir + '/'
				+ findFreeName(tempDir + '/', "");
		ensureDirectory(freeTempDir);
		return freeTempDir;
	}
	
	public static void resetTempDir() {
		// Recreates any missing folders first, then deletes the whole temp tree and makes it
		// again, so every temporary subdirectory is lost.
		createDirectories();
		deleteDirectory(tempDir);
		ensureDirectory(tempDir);
	}
}
