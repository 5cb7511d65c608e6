package com.appbrain.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import cmn.DeviceInfo;

import com.appbrain.AppBrainBanner;
import com.appbrain.AppBrainService;
import com.appbrain.BannerListener;

/**
 * Class to help control the AppBrainBanner
 */
public final class BannerController {
    AppBrainBanner banner;
    // The request id passed to show().
    int requestId = 0;
    // The height of the banner.
    private int bannerHeight;

    BannerListener listener = null;

    /**
     * Pass in an AppBrainBanner object here.
     */
    public BannerController(AppBrainBanner banner) {
        this.banner = banner;
        // Settings are initialised before any show call reads them.
        GlobalSettings.getInstance().init(banner.getContext(), true);
    }

    public final int getBannerHeight() {
        return bannerHeight;
    }

    public final void setListener(BannerListener listener) {
        this.listener = listener;
    }

    /**
     * Call this to show the banner. If the device does not qualify, the banner is hidden.
     * 
     * @param adStyle
     *            Type of banner. Can be LabelledAdStyle, RowAdStyle, or ColumnAdStyle
     * @param colors
     *            Colors of the banner
     * @param appName
     *            Text shown in the banner
     * @param label
     *            Text shown on the banner's button
     * @param requestId
     *            The request id for the banner
     * @return true if the banner is shown, and false otherwise
     */
    public final boolean show(AdStyle adStyle, AdColors colors, String appName,
            String label, int requestId) {
        // Stored before the eligibility checks, so a click or scheduleService uses it even after
        // the banner is hidden.
        this.requestId = requestId;
        DeviceInfo deviceInfo = DeviceInfo.get(banner.getContext());
        GlobalSettings globalSettings = GlobalSettings.getInstance();
        boolean canShowBanner = false;
        // All three conditions, plus SDK level 7 or more, are needed before the random draw is
        // made.
        boolean deviceSuitable = deviceInfo.status != -1 && deviceInfo.capacity >= 5000
                && globalSettings.getBannerLevel() <= 9;
        if (deviceSuitable && Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR_MR1) {
            canShowBanner = true;
        }
        // DeviceInfo.forceShow overrides both the eligibility checks and the random draw.
        if (canShowBanner && Math.random() <= globalSettings.getBannerProbability()) {
            canShowBanner = true;
        } else if (DeviceInfo.forceShow) {
            canShowBanner = true;
        } else {
            canShowBanner = false;
        }
        // Old views are removed in both outcomes, so a hidden banner holds no stale content.
        banner.removeAllViews();
        if (!canShowBanner) {
            banner.setVisibility(View.GONE);
            return false;
        }
        Context context = banner.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.999 rounds 50 dp up; at density 1.5 it gives 75 px, at 1.33 it gives 67 px
        // rather than 66.
        bannerHeight = (int) (50 * density + 0.999f);
        View.OnClickListener clickListener = new BannerClickListener(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, bannerHeight);
        View view = adStyle.createView(context, appName, label, colors,
                bannerHeight, clickListener);
        banner.addView(view, params);
        banner.setVisibility(View.VISIBLE);
        return true;
    }

    public final void scheduleService() {
        GlobalSettings globalSettings = GlobalSettings.getInstance();
        int interval = globalSettings.getServiceInterval();
        // The chance halves per interval step: interval 3 gives 1/8. The shift needs interval in 0
        // to 30 to stay a positive int.
        double chance = 1.0 / (1 << interval);
        if (Math.random() < chance) {
            Context context = banner.getContext();
            Intent intent = new Intent(context, AppBrainService.class);
            intent.putExtra("b1", requestId);
            intent.putExtra("b2", interval);
            context.startService(intent);
        }
    }
}
