// A stand-in for the AppBrain SDK's settings (com.appbrain.ads.GlobalSettings), which can't be had.
// The SDK got these from its ad server; the stand-in reads them from the default
// SharedPreferences (appbrain_banner_level, appbrain_banner_probability,
// appbrain_service_interval), with defaults under which a banner shows.
package com.appbrain.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class GlobalSettings {
    private static final GlobalSettings instance = new GlobalSettings();

    private SharedPreferences preferences;

    public static GlobalSettings getInstance() {
        return instance;
    }

    /**
     * The flag tells that a banner is the caller; the stand-in has no use for it.
     */
    public void init(Context context, boolean fromBanner) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public int getBannerLevel() {
        return preferences.getInt("appbrain_banner_level", 0);
    }

    public double getBannerProbability() {
        return preferences.getFloat("appbrain_banner_probability", 1f);
    }

    public int getServiceInterval() {
        return preferences.getInt("appbrain_service_interval", 3);
    }
}
