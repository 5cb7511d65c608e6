/*
 * Turns an integer value into the text shown as its label.
 */
package com.ixneren.common.android;

public interface LabelFormatter {
	String format(int value);
}
