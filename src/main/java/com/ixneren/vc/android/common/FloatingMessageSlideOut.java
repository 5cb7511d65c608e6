package com.ixneren.vc.android.common;

/**
 * Runnable that starts the player view's floating message sliding off, for posting to a handler.
 */
class FloatingMessageSlideOut implements Runnable {
	final PlayerView playerView;
	
	FloatingMessageSlideOut(PlayerView playerView) {
		this.playerView = playerView;
	}

	@Override
	public void run() {
		// Runs on whatever thread the handler it is posted to belongs to.
		playerView.slideOutFloatingMessage();
	}
}
