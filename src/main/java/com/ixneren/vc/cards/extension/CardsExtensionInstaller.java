/*
 * Installs a cards extension. It logs the filename, wraps it in a DirectoryPathResolver and passes
 * it with the progress counter to DbExtensionInstaller, returning that call's success flag.
 */
package com.ixneren.vc.cards.extension;

import android.content.Context;

import com.ixneren.common.android.Logger;
import com.ixneren.common.android.RatioCounter;
import com.ixneren.common.android.DirectoryPathResolver;
import com.ixneren.vc.android.common.ExtensionInstaller;
import com.ixneren.vc.android.common.actor.DbExtensionInstaller;

public class CardsExtensionInstaller implements ExtensionInstaller {
	@Override
	public boolean install(Context context, String filename, RatioCounter ratioCounter) {
		Logger.info("_VC_CardsExtensionInstaller", "Installing extension from " + filename);
		
		return DbExtensionInstaller.install(context, new DirectoryPathResolver(filename), ratioCounter);
	}
}
