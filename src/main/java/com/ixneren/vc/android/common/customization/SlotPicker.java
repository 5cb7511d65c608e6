/*
 * Gives a mouth pose for a time offset by mapping 200 ms slots onto 37 shapes that are drawn at
 * random once, at construction.
 */
package com.ixneren.vc.android.common.customization;

import com.ixneren.vc.android.common.actor.Mouth;
import com.ixneren.vc.android.common.actor.MouthPose;
import com.ixneren.vc.android.common.actor.MouthShape;

import java.util.ArrayList;

/**
 * This is a lazy and crude implementation that "picks" mouth shapes,
 * one random shape per 200 ms slot.
 */
class SlotPicker {
    MouthShape[] slots;

    SlotPicker() {
        slots = new MouthShape[37];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = Mouth.poseOrder[((int)(Math.random() * Mouth.poseOrder.length))];
        }
    }

    public MouthPose chooseItem(int timeOffsetMs, Mouth mouth) {
        // The slots repeat every 7400 ms: an offset of 7500 gives 37, which wraps to slot 0.
        int slot = (timeOffsetMs / 200) % slots.length;

        MouthPose p = mouth.getPose(slots[slot]);
        // When the mouth has no pose for the slot's shape, a random pose from its sorted list is
        // used instead.
        if (p == null) {
            ArrayList poselist = mouth.getSortedPoses();
            p = (MouthPose) poselist.get((int)(Math.random() * poselist.size()));
        }
        return p;
    }
}
