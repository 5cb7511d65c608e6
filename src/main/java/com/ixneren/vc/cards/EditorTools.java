/*
 * Constant table of editor tool buttons, each pairing a drawable resource with a string resource
 * in an IntPoint, in that order. The fields are static, so every reader gets the same shared
 * instances. Icon and label names need not match: both rotate tools share one label, and undo uses
 * the erase drawable.
 */
package com.ixneren.vc.cards;

import com.ixneren.common.android.IntPoint;

public class EditorTools {
	public static final IntPoint dotSmall = new IntPoint(R.drawable.is_dot_small, R.string.small);
	public static final IntPoint dotMedium = new IntPoint(R.drawable.is_dot_medium, R.string.medium);
	public static final IntPoint dotLarge = new IntPoint(R.drawable.is_dot_large, R.string.large);
	
	public static final IntPoint done = new IntPoint(R.drawable.is_ok, R.string.done);
	
	public static final IntPoint larger = new IntPoint(R.drawable.is_larger, R.string.larger);
	public static final IntPoint smaller = new IntPoint(R.drawable.is_smaller, R.string.smaller);
	
	public static final IntPoint play = new IntPoint(R.drawable.is_play, R.string.play);
	public static final IntPoint record = new IntPoint(R.drawable.is_record, R.string.record);
	
	public static final IntPoint rotateLeft = new IntPoint(R.drawable.is_rotate_left, R.string.rotate);
	public static final IntPoint rotateRight = new IntPoint(R.drawable.is_rotate_right, R.string.rotate);
	public static final IntPoint undo = new IntPoint(R.drawable.is_erase, R.string.undo);
	
	public static final IntPoint zoomIn = new IntPoint(R.drawable.is_zoom_in, R.string.zoom_in);
	public static final IntPoint zoomOut = new IntPoint(R.drawable.is_zoom_out, R.string.zoom_out);
}
