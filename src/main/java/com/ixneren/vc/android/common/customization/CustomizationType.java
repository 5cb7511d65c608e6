/*
 * Kinds of option; XML type attributes match these names after upper-casing.
 */
package com.ixneren.vc.android.common.customization;

public enum CustomizationType {
	AUDIO,
	BACKGROUND,
	BODY,
	HEAD, 
	RENAME, 
	DELETE;
}
