// A stand-in for the AppBrain SDK's banner view (com.appbrain.AppBrainBanner), which can't be had:
// a plain FrameLayout that BannerController fills with the view of an AdStyle.
package com.appbrain;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AppBrainBanner extends FrameLayout {

    public AppBrainBanner(Context context) {
        super(context);
    }

    public AppBrainBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
