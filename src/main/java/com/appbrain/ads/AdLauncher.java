/*
 * Builds the intents that open AppBrainActivity for banner clicks, offerwalls and interstitials.
 * On the receiving side, createView turns the intent's "activity" extra back into a delegate. The
 * mode strings written by the launchers must match the ones compared in createView. Banner clicks
 * reuse the "offerwall" mode and mark themselves with a banner source.
 */
package com.appbrain.ads;

import android.content.Context;
import android.content.Intent;

import com.appbrain.ActivityDelegate;
import com.appbrain.AppBrainActivity;
import com.appbrain.data.AdSource;

/**
 * Converts intents into activity delegates and contains the logic when to launch what.
 */
public class AdLauncher {

    public static ActivityDelegate createView(AppBrainActivity activity) {
        String activityName = activity.getIntent().getExtras().getString("activity");
        // Any other value, including a missing "activity" extra, yields a plain ActivityDelegate.
        if ("interstitial".equals(activityName)) {
            return new InterstitialDelegate(activity);
        } else if ("offerwall".equals(activityName)) {
            return new OfferwallDelegate(activity);
        }
        return new ActivityDelegate();
    }

    static void launchBanner(Context context, int requestId) {
        boolean byUser = false;
        // Index 3 is three frames above this method, which is two frames above
        // BannerClickListener.onClick when the call comes from there. byUser is true only if that
        // frame is an android.view class, and stays false for stacks of three frames or fewer.
        StackTraceElement[] trace = new Exception().getStackTrace();
        if (trace.length > 3) {
            byUser = trace[3].getClassName().startsWith("android.view");
        }
        Intent intent = new Intent(context, AppBrainActivity.class);
        intent.putExtra("activity", "offerwall");
        intent.putExtra("src", AdSource.BANNER.getValue());
        intent.putExtra("bt", requestId);
        intent.putExtra("bo", byUser);
        // Banner launches always apply the shared AdCustomizer instance, while the other launchers
        // apply the customizer passed in, and only when it is non-null.
        AdCustomizer.getInstance().applyTo(intent);
        context.startActivity(intent);
    }

    static void launchOfferwall(Context context, AdSource src, AdCustomizer adCustomizer) {
        Intent intent = new Intent(context, AppBrainActivity.class);
        intent.putExtra("activity", "offerwall");
        intent.putExtra("src", src.getValue());
        if (adCustomizer != null) {
            adCustomizer.applyTo(intent);
        }
        context.startActivity(intent);
    }

    static void launchInterstitial(Context context, boolean checkIp, AdCustomizer adCustomizer) {
        Intent intent = new Intent(context, AppBrainActivity.class);
        intent.putExtra("activity", "interstitial");
        intent.putExtra("maybe", checkIp);
        if (adCustomizer != null) {
            adCustomizer.applyTo(intent);
        }
        context.startActivity(intent);
    }
}
