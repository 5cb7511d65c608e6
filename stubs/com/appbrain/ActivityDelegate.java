// A stand-in for the AppBrain SDK's activity delegate (com.appbrain.ActivityDelegate), which can't
// be had. AppBrainActivity hands its onCreate to the delegate that AdLauncher.createView picks;
// this base delegate, for an intent that names no known screen, shows nothing.
package com.appbrain;

import android.os.Bundle;

public class ActivityDelegate {

    public void onCreate(Bundle savedInstanceState) {
    }
}
