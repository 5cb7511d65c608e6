/*
 * Mouth shapes with the integer codes stored in the pose attribute of mouth-pose elements.
 */
package com.ixneren.vc.android.common.actor;

public enum MouthShape {
	FLAT(1),
	SMILE_SMALL(2),
	SMILE_LARGE(3),
	SAD(4),
	DISAPPOINTED(5),
	O(6),
	A(7),
	AA(8),
	AAA(9),
	AAAH(10),
	E(11),
	KISS(12);

	int value;
	
	MouthShape(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	/**
	 * Linear scan; an unknown code such as 13 falls back to FLAT.
	 */
	public static MouthShape fromValue(int fromValue) {
		for (MouthShape v: values()) {
			if (v.getValue() == fromValue) {
				return v;
			}
		}
		
		return FLAT;
	}
}
