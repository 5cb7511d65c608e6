// A stand-in for the AppBrain SDK's ad customizer (com.appbrain.ads.AdCustomizer), which can't be
// had. The shared instance holds no customisations, so applyTo leaves the intent as it is.
package com.appbrain.ads;

import android.content.Intent;

public class AdCustomizer {
    private static final AdCustomizer instance = new AdCustomizer();

    public static AdCustomizer getInstance() {
        return instance;
    }

    public void applyTo(Intent intent) {
    }
}
