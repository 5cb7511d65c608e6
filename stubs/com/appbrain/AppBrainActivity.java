// A stand-in for the AppBrain SDK's ad screen (com.appbrain.AppBrainActivity), which can't be had.
// It lets AdLauncher.createView pick the delegate for its intent and hands onCreate to it.
package com.appbrain;

import android.app.Activity;
import android.os.Bundle;

import com.appbrain.ads.AdLauncher;

public class AppBrainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityDelegate delegate = AdLauncher.createView(this);
        delegate.onCreate(savedInstanceState);
    }
}
