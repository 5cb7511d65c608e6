/*
 * Kinds of report; the constant's name is written into each log or feedback header.
 */
package com.ixneren.common.android;

public enum FeedbackType {
	BUG,
	IDEA,
	LOG,
}
