/*
 * The two kinds of ShareTarget: an installed activity or a custom action.
 */
package com.ixneren.common.android;

enum ShareTargetType {
	SYSTEM_ACTION,
	CUSTOM_ACTION,
}
