// A stand-in for the AppBrain SDK's interstitial screen (com.appbrain.ads.InterstitialDelegate),
// which can't be had. There is no ad server to show an ad from, so it shows the extras it was
// opened with.
package com.appbrain.ads;

import android.os.Bundle;

import com.appbrain.ActivityDelegate;
import com.appbrain.AppBrainActivity;

public class InterstitialDelegate extends ActivityDelegate {
    private final AppBrainActivity activity;

    public InterstitialDelegate(AppBrainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        showExtras(activity, "Interstitial");
    }
}
