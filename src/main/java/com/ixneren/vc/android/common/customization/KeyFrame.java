/*
 * Mutable time and x/y pair that buildActorAnimation collects before expanding walking steps.
 */
package com.ixneren.vc.android.common.customization;

class KeyFrame {
	int time;
	float x;
	float y;
	
	KeyFrame(int time, float x, float y) {
		this.time = time;
		this.x = x;
		this.y = y;
	}		
}
