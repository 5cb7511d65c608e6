package com.ixneren.vc.android.common;

import com.ixneren.vc.android.common.actor.Body;
import com.ixneren.vc.android.common.actor.Pose;
import com.ixneren.vc.android.common.actor.ResourceDatabase;

/**
 * Picks a body, shown in its front pose; the result holds "bodyId".
 */
public class SelectBodyBaseActivity extends SelectItemBaseActivity {

	public SelectBodyBaseActivity() {
		super("bodyId");
	}

	@Override
	void addItems() {
		for (Object o : ResourceDatabase.getInstance().getBodies()) {
			// getBodies gives Objects; each must be a Body or the cast throws.
			Body body = (Body) o;
			addItem(body.getId(), body.getPose(Pose.FRONT).getUri());
		}
	}
}
