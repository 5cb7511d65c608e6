// A stand-in for the AppBrain SDK's offer wall screen (com.appbrain.ads.OfferwallDelegate), which
// can't be had. There is no ad server to list offers from, so it shows the extras it was opened
// with.
package com.appbrain.ads;

import android.os.Bundle;

import com.appbrain.ActivityDelegate;
import com.appbrain.AppBrainActivity;

public class OfferwallDelegate extends ActivityDelegate {
    private final AppBrainActivity activity;

    public OfferwallDelegate(AppBrainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        showExtras(activity, "Offer wall");
    }
}
