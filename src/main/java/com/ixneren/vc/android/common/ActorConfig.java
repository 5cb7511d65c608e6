package com.ixneren.vc.android.common;

/**
 * The image resources ActorView draws: the ornament next to the name tab, the head size slider's
 * thumb and its max and min icons.
 */
public class ActorConfig {
	/**
	 * All four are drawable resource ids.
	 */
	public int ornamentResId;
	public int sliderThumbResId;
	public int maxIconResId;
	public int minIconResId;
}
