/*
 * Decides when the ads library launches its offer screens and hands out full screen offers in
 * turn. One static instance is built by initialize and read through getInstance, which returns
 * null until initialize has run. Each maybe-show method checks the offer cache, then
 * showIfIntervalElapsed launches the activity only if two days have passed since the launch
 * recorded under its own preference key.
 */
package com.ixneren.ads.lib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixneren.common.android.Logger;

import java.util.List;

public class OfferManager {
  private static OfferManager instance;
  
  /**
   * Each call replaces the shared instance, resetting rotationIndex to 0.
   */
  public static void initialize(Context context) {
    instance = new OfferManager(context);
  }

  private OfferCache offerStore;
  private int rotationIndex;
  
  
  public OfferManager(Context applicationContext) {
    offerStore = new OfferCache(applicationContext);
    rotationIndex = 0;
  }
  
  public static OfferManager getInstance() {
    return instance;
  }
  
  public boolean maybeShowOfferWall(Context context) {
    if (offerStore.isOfferWallValid()) {
      // Opens the OfferDialogActivity prompt, not the wall itself; 1000*60*60*24*2 is 172,800,000
      // ms, two days.
      return showIfIntervalElapsed(context, "last_wall_show", 1000L * 60 * 60 *  24 * 2, OfferDialogActivity.class);
    }
    
    return false;
  }
  
  public boolean maybeShowFullScreen(Context context) {
    if (offerStore.hasFullScreenOffers()) {
      return showIfIntervalElapsed(context, "last_fs_show", 1000L * 60 * 60 * 24 * 2, FullScreenOfferActivity.class);
    }
    
    return false;
  }
  
  OfferGroup getOfferWall() {
    return offerStore.getOfferWall();
  }

  // Rotates through the full screen offers, one per call.
  Offer nextOffer() {
    List offers = offerStore.getFullScreenOffers();
    int n = offers.size();
    
    // With 3 offers, successive calls return items 0, 1, 2, 0; an empty list makes n zero and
    // throws ArithmeticException.
    return (Offer)offers.get((rotationIndex++) % n);
  }
  
  private static boolean showIfIntervalElapsed(Context context, String eventName, long interval, Class cls) {

    long now = System.currentTimeMillis();
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    
    // A missing key reads as 0, so the first check on a device passes.
    long lastShowTime = preferences.getLong(eventName, 0);
    
    boolean shown = false;
    
    // The time is saved only on launch, so skipped checks do not delay the next show.
    if (now - lastShowTime >= interval) {
      context.startActivity(new Intent(context, cls));
      SharedPreferences.Editor editor = preferences.edit();
      editor.putLong(eventName, now);
      editor.commit();
      shown = true;
    } else {
      Logger.log("IxnerenAds", "Not showing "+cls.getName()+" dialog.");
      shown = false;
    }
    
    return shown;
  }


}
