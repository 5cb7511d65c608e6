/*
 * Handler that redraws the owning CoverFlowView whenever any message arrives, ignoring its
 * contents.
 */
package com.ixneren.common.android;

import android.os.Handler;
import android.os.Message;

class BitmapCallback extends Handler {
	final CoverFlowView view;

	BitmapCallback(CoverFlowView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		view.invalidate();
	}
}
