/*
 * Runs one extension installation as a Runnable. It downloads the extension, reports INSTALLING,
 * installs from the downloaded path, calls deleteExtension and reports INSTALLED. An IOException
 * at any step, including a failed install, skips the remaining steps and sends a single ERROR
 * notification carrying the exception. Runtime exceptions are not caught and leave run().
 */
package com.ixneren.vc.android.common;

import android.content.Context;

import com.ixneren.common.android.Logger;

import java.io.IOException;

class ExtensionInstallTask implements Runnable {
	final ExtensionManager manager;
	private final Context context;
	private final String extensionId;
	private final ExtensionInstaller installer;
	
	ExtensionInstallTask(ExtensionManager manager, Context context, String extensionId,
			ExtensionInstaller installer) {
		this.manager = manager;
		this.context = context;
		this.extensionId = extensionId;
		this.installer = installer;
	}

	@Override
	public void run() {
		try {
			String path = manager.downloadExtension(context, extensionId);
			
			manager.notifyStateChanged(extensionId, ExtensionStatus.INSTALLING, null, null);
			// A false result is turned into an IOException, so it reaches the same ERROR
			// notification as a download failure.
			if (!installer.install(context, 
					path, null)) {
				Logger.error("_VC_ExtensionManager", "Could not install extension to: " + path);
				throw new IOException("Could not install extension at: " + path);
			}
			// Reached only after install returned true.
			manager.deleteExtension(extensionId);
			manager.notifyStateChanged(extensionId, ExtensionStatus.INSTALLED, null, null);
		} catch (IOException ex) {
			manager.notifyStateChanged(extensionId, ExtensionStatus.ERROR, null, ex);
		}
	}
}
