package com.ixneren.common.android;

/**
 * Plain holder for a label's text and how it is drawn.
 */
public class LabelStyle {
	public String label;
	public int textStyle;
	public int textSize;
	public int textColor;
}
