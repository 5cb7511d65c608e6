/*
 * Holds either a ResolveInfo for an installed activity or an ActionInfo for a custom row, tagged
 * by ShareTargetType. Each typed getter throws IllegalArgumentException for the other kind, so
 * callers check getType first, as the adapter and comparator do.
 */
package com.ixneren.common.android;

import android.content.pm.ResolveInfo;

public class ShareTarget {
	
	private ShareTargetType type;
	private Object target;
	
	{
		// Targets start as SYSTEM_ACTION; only the ActionInfo constructor makes a CUSTOM_ACTION.
		type = ShareTargetType.SYSTEM_ACTION;
	}
	
	public ShareTarget(ResolveInfo ri) {
		this.target = ri;
	}

	public ShareTarget(ActionInfo action) {
		this.target = action;
		this.type = ShareTargetType.CUSTOM_ACTION;
	}

	public ShareTargetType getType() {
		return type;
	}
	
	public ResolveInfo getResolveInfo() {
		if (type != ShareTargetType.SYSTEM_ACTION) {
			throw new IllegalArgumentException();
		}
		return (ResolveInfo)target;
	}
	
	public ActionInfo getCustomAction() {
		if (type != ShareTargetType.CUSTOM_ACTION) {
			throw new IllegalArgumentException();
		}
		return (ActionInfo)target;
	}

}
