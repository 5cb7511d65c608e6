/*
 * Fills the picker grid with every background in the resource database, each shown by its own
 * image uri; addItem drops ids not in the allowed set.
 */
package com.ixneren.vc.android.common;

import com.ixneren.vc.android.common.actor.Background;
import com.ixneren.vc.android.common.actor.ResourceDatabase;

/**
 * Picks a background; the result holds "backgroundId".
 */
public class SelectBackgroundBaseActivity extends SelectItemBaseActivity {

	public SelectBackgroundBaseActivity() {
		super("backgroundId");
	}

	@Override
	void addItems() {
		for (Object o : ResourceDatabase.getInstance().getBackgrounds()) {
			Background background = (Background) o;
			addItem(background.getId(), background.getUri());
		}
	}
}
