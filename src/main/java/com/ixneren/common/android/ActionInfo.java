package com.ixneren.common.android;

import android.content.Intent;

/**
 * A custom share target: its title, the Intent it starts and its icon's drawable id.
 */
public class ActionInfo {
	String title;
	Intent intent;
	int iconResId;
}
