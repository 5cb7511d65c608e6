/*
 * Body, head and head-thing poses, with the integer codes read from the pose attributes of
 * resource XML.
 */
package com.ixneren.vc.android.common.actor;

public enum Pose {
	FRONT(1),
	HANDS_ON_HEART(2),
	HANDS_WIDE_OPEN(3),
	LEFT_HAND_WIDE_OPEN(4),
	RIGHT_HAND_WIDE_OPEN(5),
	HANDS_FROM_FRONT_TO_HEART(6),
	HANDS_UP_DIAGONAL(7),
	HANDS_DOWN_DIAGONAL(8),
	RIGHT_ARM_FOLD_UP_DIAGONAL(9),
	RIGHT_SIDEFOLD_SIDE(10),
	LEFT_ARM_FOLD_UP_DIAGONAL(11),
	LEFT_SIDEFOLD_SIDE(12),
	LEFT_BEHIND_BACK_SIDE(13),
	RIGHT_BEHIND_BACK_SIDE(14),
	RIGHT_ARM_FOLD_UP(15),
	LEFT_ARM_FOLD_UP(16),
	RIGHT_ARM_STRETCHED_DOWN_DIAGONAL(17),
	LEFT_ARM_STRETCHED_DOWN_DIAGONAL(18);

	int value;
	
	Pose(int value) {
		this.value = value;
	}
	
	/**
	 * Linear scan; an unknown code such as 19 falls back to FRONT, which is also the reader's
	 * default when the attribute is absent.
	 */
	public static Pose fromValue(int value) {
		for (Pose pose : values()) {
			if (pose.value == value) {
				return pose;
			}
		}
		
		return Pose.FRONT;
	}
}
