// A stand-in for the AppBrain SDK's ad sources (com.appbrain.data.AdSource), which can't be had.
// AdLauncher puts a source's value in the "src" extra of the intent it starts.
package com.appbrain.data;

public enum AdSource {
    BANNER(1);

    private final int value;

    AdSource(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
