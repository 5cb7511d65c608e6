package com.ixneren.common.android.audio;

/**
 * Define typical pitch presets based on an animal type.
 */
public enum PitchPreset {
	/**
	 * No change in pitch 
	 */
	NO_CHANGE(Integer.MAX_VALUE, true),
	/**
	 * Dog voice is sped up, 25% higher than the default  
	 */
	DOG(4, true),
	/**
	 * Cat voice is 33% higher than the default  
	 */
	CAT(3, true),
	
	/**
	 * Mouse voice is +50% higher
	 */
	MOUSE(2, true),
	/**
	 * Cow voice is slowed down, 25% lower than the default
	 */
	COW(3, false);
	
	int interval;
	boolean speedsUp;
	
	PitchPreset(int interval, boolean speedsUp) {
		this.interval = interval;
		this.speedsUp = speedsUp;
	}
	
	
	/**
	 * @return The speed factor (result duration divided by source duration)  
	 */
	public float getSpeedFactor() {
		float factor;
		
		if (this == NO_CHANGE) {
			factor = 1.0f;
		} else if (speedsUp) {
			// The factor is the output duration divided by the input duration. For example, DOG
			// (interval 4) drops one sample in five, giving 0.8, and COW (interval 3) doubles one
			// in four, giving 1.25.
			factor = interval / (float) (interval + 1);
		} else {
			factor = (interval + 2) / (float) (interval + 1);
		}
		
		return factor;
	}
}
