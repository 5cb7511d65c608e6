package com.ixneren.common.android;

/**
 * A simple way to count some total and how many counts are succesful.
 */
public class RatioCounter {

	/**
	 * volatile makes values visible across threads, but += is not atomic, so concurrent updates
	 * can be lost.
	 */
	private volatile int total = 0;
	private volatile int success = 0;
	
	
	public void addToTotal(int total) {
		this.total += total;
	}
	public void incrementHits() {
		success += 1;
	}

	public void addHits(int hitsCount) {
			success += hitsCount;
	}
	
	/**
	 * @return the ratio between total and hits counts.
	 */
	public float getRatio() {
		if (total == 0) {
			return 0.0f;
		}
		
		float ratio = (float)success/total;
		// Capped at 1 when hits exceed total, e.g. 5 hits out of 4 gives 1.0.
		if (ratio > 1.0f) {
			return 1.0f;
		}
			
		return ratio;
	}
}
