/*
 * Records one erase stroke's screen points together with the view mapping and zoom active when it
 * was drawn, so undo can replay it.
 */
package com.ixneren.vc.android.common;

import java.util.ArrayList;

class Stroke {
	final FaceEditorActivity owner;

	ArrayList points;
	float pivotX;
	float pivotY;
	float centerX;
	float centerY;
	float zoom;
	
	Stroke(FaceEditorActivity owner) {
		this.owner = owner;
	}
}
