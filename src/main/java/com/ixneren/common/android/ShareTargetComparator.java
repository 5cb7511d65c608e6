/*
 * Orders share targets by their displayed label: the activity label from the PackageManager for
 * system targets, the title for custom ones. Labels are reloaded on every comparison.
 */
package com.ixneren.common.android;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Comparator;

class ShareTargetComparator implements Comparator {
	final ShareActivity activity;
	private final PackageManager packageManager;

	ShareTargetComparator(ShareActivity activity, PackageManager packageManager) {
		this.activity = activity;
		this.packageManager = packageManager;
	}

	public int compare(Object object1, Object object2) {
		ShareTarget target1 = (ShareTarget)object1;
		ShareTarget target2 = (ShareTarget)object2;
	
		return compareTargets(target1, target2);
	}

	public int compareTargets(ShareTarget target1, ShareTarget target2) {
		String target1Label = getLabel(packageManager, target1);
		String target2Label = getLabel(packageManager, target2);
	
		// String.compareTo is case-sensitive and compares UTF-16 code units, so "Zip" sorts before
		// "apple"; a null custom title throws NullPointerException.
		return target1Label.compareTo(target2Label);
	}

	private String getLabel(PackageManager packageManager, ShareTarget target) {
		if (target.getType() == ShareTargetType.SYSTEM_ACTION) {
			ResolveInfo resolveInfo = target.getResolveInfo();
			// loadLabel may return a styled CharSequence, so its plain text is compared.
			return resolveInfo.loadLabel(packageManager).toString();
		} else {
			ActionInfo action = target.getCustomAction();
			return action.title;
		}
	}
}
