// A stand-in for the AppBrain SDK's activity delegate (com.appbrain.ActivityDelegate), which can't
// be had. AppBrainActivity hands its onCreate to the delegate that AdLauncher.createView picks;
// this base delegate, for an intent that names no known screen, shows nothing.
package com.appbrain;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ActivityDelegate {

    public void onCreate(Bundle savedInstanceState) {
    }

    /**
     * Shows the title, then each extra of the activity's intent as key=value on a line of its own.
     */
    protected static void showExtras(Activity activity, String title) {
        Bundle extras = activity.getIntent().getExtras();
        StringBuilder text = new StringBuilder(title);
        for (String key : extras.keySet()) {
            text.append('\n').append(key).append('=').append(extras.get(key));
        }
        TextView view = new TextView(activity);
        view.setText(text);
        activity.setContentView(view);
    }
}
