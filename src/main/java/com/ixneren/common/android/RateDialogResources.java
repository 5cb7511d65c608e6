/*
 * Resource ids for the rate dialog's title, message and three buttons.
 */
package com.ixneren.common.android;

public class RateDialogResources {
	public int titleResId;
	public int messageResId;

	public int positiveResId;
	public int neutralResId;
	public int negativeResId;
}
