/*
 * Resolves each URL by appending it unchanged to a fixed debug content directory on external
 * storage.
 */
package com.ixneren.vc.cards;

import com.ixneren.common.android.StringResolver;

class DebugContentResolver implements StringResolver {
	final GalleryActivity activity;
	
	DebugContentResolver(GalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public String resolve(String url) {
		return "/mnt/sdcard/debug/content/" + url;
	}

}
