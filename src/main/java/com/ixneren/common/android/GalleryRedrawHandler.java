/*
 * Runs on the handler's thread and invalidates the gallery so newly loaded thumbnails get drawn;
 * the message content is ignored.
 */
package com.ixneren.common.android;

import android.os.Handler;
import android.os.Message;

class GalleryRedrawHandler extends Handler {
	final GalleryView galleryView;
	
	GalleryRedrawHandler(GalleryView galleryView) {
		this.galleryView = galleryView;
	}

    @Override public void handleMessage(Message message) {
    	galleryView.invalidate();
    }
}
