/*
 * Numbers the three eye states for storage in XML.
 */
package com.ixneren.vc.android.common.actor;

public enum EyesState {
	OPEN(1),
	HALF_SHUT(2),
	SHUT(3);
	
	int value;
	
	EyesState(int value) {
		this.value = value;
	}
	
    /**
     * Maps a stored number back to a state; an unknown number such as 0 or 7 yields OPEN, never
     * null.
     */
    public static EyesState fromValue(int theValue) {
        for (EyesState value : EyesState.values()) {
            if (value.value == theValue) {
                return value;
            }
        }
        return OPEN;
    }

}
