/*
 * Holds one line of bubble text and its measured pixel width.
 */
package com.ixneren.common.android;

class TextLine {
	String text;
	int width;
}
