package com.ixneren.vc.android.common;

/**
 * Runnable that asks the player view to update itself, for posting to a handler.
 */
class PlayerViewUpdater implements Runnable {
	final PlayerView playerView;
	
	PlayerViewUpdater(PlayerView playerView) {
		this.playerView = playerView;
	}

	@Override
	public void run() {
		playerView.refreshFloatingMessage();
	}
}
