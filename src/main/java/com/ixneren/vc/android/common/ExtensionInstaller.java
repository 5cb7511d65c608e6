/*
 * Contract for installing an extension from the given path, reporting progress through the
 * counter.
 */
package com.ixneren.vc.android.common;

import android.content.Context;

import com.ixneren.common.android.RatioCounter;

public interface ExtensionInstaller {
	/**
	 * Installs an additional content extension.
	 */
	boolean install(Context context, String path, RatioCounter rc);
}
