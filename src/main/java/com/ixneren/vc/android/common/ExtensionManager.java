/*
 * Tracks the install state of content extensions, notifies listeners of changes and downloads
 * extension archives into the updates directory. installAsync hands an ExtensionInstallTask to a
 * single background thread, so installs run one at a time in submission order. Each step reports
 * through notifyStateChanged, which updates the state map and calls the listeners registered for
 * that id and for the "*" wildcard. An extension counts as installed when the ResourceDatabase has
 * a template for its id, not according to the state map.
 */
package com.ixneren.vc.android.common;

import android.content.Context;

import com.ixneren.common.FileUtils;
import com.ixneren.common.android.Downloader;
import com.ixneren.common.android.Logger;
import com.ixneren.vc.android.common.actor.ResourceDatabase;
import com.ixneren.vc.android.common.actor.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Manages the state of extensions, listeners and downloads
 */
public enum ExtensionManager {
	INSTANCE;

	private ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Holds only the states of extensions that are not installed; reporting INSTALLED removes the
	 * entry.
	 */
	private Map<String, ExtensionStatus> states = Collections.synchronizedMap(new HashMap<String, ExtensionStatus>());
	/**
	 * Keyed by extension id, with "*" holding the listeners that want every extension.
	 */
	private Map<String, Set<ExtensionStatusListener>> listeners = Collections.synchronizedMap(new HashMap<String, Set<ExtensionStatusListener>>());

	public void addListener(ExtensionStatusListener listener) {
		addListenerFor(listener, "*");
	}

	public synchronized void addListenerFor(ExtensionStatusListener listener, String extensionId) {
		Logger.debug("_VC_ExtensionManager", "registering listener for: " + extensionId);

		Set<ExtensionStatusListener> listenersFor = listeners.get(extensionId);
		if (listenersFor == null) {
			listenersFor = Collections.synchronizedSet(new HashSet<ExtensionStatusListener>());
		}
		listenersFor.add(listener);
		listeners.put(extensionId, listenersFor);
	}

	public synchronized void removeListener(ExtensionStatusListener listener) {
		Logger.debug("_VC_ExtensionManager", "Removing listener: " + listener.toString());
		// Removes the listener from the set of every id, including the wildcard set.
		for (Set<ExtensionStatusListener> set : listeners.values()) {
			synchronized (set) {
				set.remove(listener);
			}
		}
	}

	/**
	 * Notifies about a state change, and updates the state map
	 */
	public synchronized void notifyStateChanged(String extensionId, ExtensionStatus state, Integer progress, Throwable error) {
		if (state == ExtensionStatus.INSTALLED) {
			states.remove(extensionId);
		} else {
			states.put(extensionId, state);
		}

		// Copying into a fresh set calls a listener registered for both the id and "*" only once.
		// It also lets callbacks add or remove listeners without changing the set being iterated.
		Set<ExtensionStatusListener> toInvoke = new HashSet<ExtensionStatusListener>();

		Set<ExtensionStatusListener> forId = listeners.get(extensionId);
		Set<ExtensionStatusListener> forAll = listeners.get("*");

		if (forAll != null) {
			toInvoke.addAll(forAll);
		}

		if (forId != null) {
			toInvoke.addAll(forId);
		}

		for (ExtensionStatusListener listener : toInvoke) {
			// Callbacks run on the calling thread while the manager's monitor is held.
			listener.onStatusChanged(extensionId, state, progress, error);
		}
	}

	/**
	 * Starts the async part of the installation
	 */
	public void installAsync(Context context, ExtensionInstaller installer, String extensionId) {
		executor.execute(new ExtensionInstallTask(this, context, extensionId, installer));
	}

	/**
	 * Downloads the extension archive and its checksum to the updates dir
	 * and unpacks the archive there.
	 * 
	 * @return A path for the extension directory
	 */
	String downloadExtension(Context context, String extensionId) throws IOException {
		Logger.debug("_VC_ExtensionManager", "Downloading extension: " + extensionId);
		notifyStateChanged(extensionId, ExtensionStatus.DOWNLOADING, 0, null);

		String checksumFileName = extensionId + ".checksum";
		// The checksum file is fetched without a checksum and then used to verify the archive.
		downloadFile(context, null, null, checksumFileName);

		String checksum = FileUtils.readFileToString(FileUtils.joinPath(StoragePaths.getUpdatesDir(), checksumFileName));

		String zipName = extensionId + ".vce";
		downloadFile(context, extensionId, checksum.trim(),zipName);

		String dirName = FileUtils.joinPath(StoragePaths.getUpdatesDir(), extensionId);
		String zipPath = FileUtils.joinPath(StoragePaths.getUpdatesDir(), zipName);
		// The archive unpacks into a directory named after the id. An IOException at any step
		// propagates, and DOWNLOADED is then never reported.
		FileUtils.unzipFile(zipPath, dirName);

		notifyStateChanged(extensionId, ExtensionStatus.DOWNLOADED, null, null);
		return dirName;
	}

	/**
	 * Downloads a single file to the updates dir
	 * 
	 * @param checksum expected checksum of the file, or null
	 */
	private void downloadFile(Context context, final String extensionId,  String checksum, String fileName) throws IOException {
		String url = UploadMasterConnectionFactory.create(context).buildUrl("/fs_get?n=" + fileName);
		DownloadCallback cb = new DownloadCallback(this, extensionId);
		String filePath = FileUtils.joinPath(StoragePaths.getUpdatesDir(), fileName);
		// run is called directly, so the download finishes on this thread before the callback
		// result is read.
		new Downloader(url, filePath, checksum, false, cb).run();
		if (!cb.succeeded) {
			// A failure surfaces as the error the callback recorded.
			throw cb.error;
		}
	}

	final void deleteExtension(String extensionId) {
		Logger.debug("_VC_ExtensionManager", "Deleting from dropZone: " + extensionId);

		// Removes what downloadExtension leaves behind: the unpacked directory, the archive and
		// the checksum file.
		File dir = new File(FileUtils.joinPath(StoragePaths.getUpdatesDir(), extensionId));
		FileUtils.deleteRecursively(dir);
		String zipName = extensionId + ".vce";
		File file = new File(FileUtils.joinPath(StoragePaths.getUpdatesDir(), zipName));
		file.delete();

		String checksumFileName = extensionId + ".checksum";
		file = new File(FileUtils.joinPath(StoragePaths.getUpdatesDir(), checksumFileName));
		file.delete();

	}

	public boolean isInstalled(String extensionId) {
		return ResourceDatabase.getInstance().getTemplate(extensionId) != null;
	}

	public boolean isInProgress(String extensionId) {
		ExtensionStatus state = getState(extensionId);
		// installed or error means - state is not in progress
		return state != null && state != ExtensionStatus.INSTALLED && state != ExtensionStatus.ERROR;
	}

	/**
	 * Returns the current state, or null
	 */
	public ExtensionStatus getState(String extensionId) {
		// The database check comes first, so an entry left in the map never hides an installed
		// extension.
		return isInstalled(extensionId) ? ExtensionStatus.INSTALLED : states.get(extensionId);
	}
}
