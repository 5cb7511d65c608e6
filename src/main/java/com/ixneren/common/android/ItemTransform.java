/*
 * Rotation, scale and x offset that TransitionState recomputes for one side.
 */
package com.ixneren.common.android;

class ItemTransform {
	final TransitionState owner;
	float rotation;
	float scale;
	float translationX;

	ItemTransform(TransitionState owner) {
		this.owner = owner;
	}
}
