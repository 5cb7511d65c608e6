package com.ixneren.common.android;

/**
 * Plain holder for a RecordTimeCounter's label text and the drawables it shows while it counts
 * down 1, 2 and 3 seconds.
 */
public class TimeCounterConfig {
	public String label;
	/**
	 * Drawable resource ids, one per remaining second; label is plain text, not a resource id.
	 */
	public int countdown3;
	public int countdown2;
	public int countdown1;
}
