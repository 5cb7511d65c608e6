package com.ixneren.vc.android.common;

/**
 * Reloads the owner's items and then installs a new adapter over them.
 */
class ListRefreshRunnable implements Runnable {

	final ShareActivity owner;

	ListRefreshRunnable(ShareActivity owner) {
		this.owner = owner;
	}
	/** Reloads the items and resets the list adapter. */
	@Override
	public void run() {
		owner.refreshItems();
		owner.setListAdapter(new ListItemAdapter(owner, owner, owner.resources.rowLayoutResId, owner.rowItems));
	}
}
