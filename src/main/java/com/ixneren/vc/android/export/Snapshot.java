/*
 * Holds copies of the four mouth handles for one undo step.
 */
package com.ixneren.vc.android.export;

public class Snapshot {
	ControlPoint left;
	ControlPoint right;
	ControlPoint centerTop;
	ControlPoint centerBottom;
}
