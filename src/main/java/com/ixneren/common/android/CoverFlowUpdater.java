/*
 * Runnable that gives a CoverFlowView a new item list. It stops scrolling, replaces the items,
 * clears the animating flag and relayouts, then selects targetItem and scrolls to it from position
 * zero.
 */
package com.ixneren.common.android;

import java.util.ArrayList;

class CoverFlowUpdater implements Runnable{
	
	final CoverFlowView view;
	
	private final ArrayList items;
	private final String targetItem;
	
	CoverFlowUpdater(CoverFlowView view, ArrayList items, String targetItem){
		this.view = view;
		this.items = items;
		this.targetItem = targetItem;
	}
	
	public void run() {
		view.stopScrolling();
		((CoverFlowView) view).items = items;
		((CoverFlowView) view).animatingToItem = false;
		view.updateLayout();
		view.selectIndex(view.indexOfItem(targetItem), true, false);
		view.scrollPosition = 0;
		view.scrollToSelected(500);
	}
}
