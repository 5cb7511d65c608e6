package com.ixneren.vc.android.common.customization;

/**
 * A key frame of an actor or thing: offset, angle and scale at a time in ms, and the thing's state
 * from then on (null keeps none).
 */
class Move {
	int time;
	float x;
	float y;
	float angle;
	float scale;
	String state;
	
	Move(int time, float x, float y, float angle, float scale, String state) {
		this.time = time;
		this.x = x;
		this.y = y;
		this.angle = angle;
		this.scale = scale;
		this.state = state;
	}
}
