// A stand-in for the AppBrain SDK's interstitial screen (com.appbrain.ads.InterstitialDelegate),
// which can't be had. There is no ad server to show an ad from, so it shows the extras it was
// opened with.
package com.appbrain.ads;

import android.os.Bundle;
import android.widget.TextView;

import com.appbrain.ActivityDelegate;
import com.appbrain.AppBrainActivity;

public class InterstitialDelegate extends ActivityDelegate {
    private final AppBrainActivity activity;

    public InterstitialDelegate(AppBrainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle extras = activity.getIntent().getExtras();
        StringBuilder text = new StringBuilder("Interstitial");
        for (String key : extras.keySet()) {
            text.append('\n').append(key).append('=').append(extras.get(key));
        }
        TextView view = new TextView(activity);
        view.setText(text);
        activity.setContentView(view);
    }
}
