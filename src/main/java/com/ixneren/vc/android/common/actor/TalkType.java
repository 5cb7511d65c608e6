/*
 * Numbers the talk types that Head stores as ttyp.
 */
package com.ixneren.vc.android.common.actor;

public enum TalkType {
    NORMAL(1),
    NONE(2),
    BUNNY(3),
    MISSING(4);
    
    int value;
    
    TalkType(int value) {
        this.value = value;
    }
    
    public int getValue() {
        return value;
    }
    

    /**
     * An unknown number such as 0 or 5 falls back to NORMAL, which Head leaves out of its XML.
     */
    public static TalkType fromValue(int theValue) {
        for (TalkType value : TalkType.values()) {
            if (value.getValue() == theValue) {
                return value;
            }
        }
        return NORMAL;
    }
}
