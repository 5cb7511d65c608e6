package com.ixneren.vc.android.export;

public class ControlPoint {
	public float x;
	public float y;
	
	/** 
	 * True while this point still has its default placement and may be
	 * re-placed automatically when other handles move. Cleared once the
	 * point is dragged or loaded from saved landmarks.
	 */
	boolean manual;
	
	/**
	 * Points built this way start flagged manual, so constraints may re-place them.
	 */
	public ControlPoint(float x, float y) {
		this.x = x;
		this.y = y;
		this.manual = true;
	}
	
	public ControlPoint(float x, float y, boolean manual) {
		this.x = x;
		this.y = y;
		this.manual = manual;
	}
	
	/**
	 * Copies coordinates and the manual flag; used so snapshots do not share objects with the
	 * editor.
	 */
	public ControlPoint(ControlPoint c) {
		this.x = c.x;
		this.y = c.y;
		this.manual = c.manual;
	}
	
	public void copyFrom(ControlPoint c) {
		this.x = c.x;
		this.y = c.y;
		this.manual = c.manual;
	}	
	
}
