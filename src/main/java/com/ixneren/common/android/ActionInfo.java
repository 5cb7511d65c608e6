package com.ixneren.common.android;

import android.content.Intent;

/**
 * Pairs a title with the Intent and request code used to start it.
 */
public class ActionInfo {
	String title;
	Intent intent;
	int requestCode;
}
