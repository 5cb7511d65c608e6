/*
 * Robolectric tests of BannerController on the banner of the ads example screen. Each of three ad
 * styles shows one child view sized to the controller's banner height and coloured from AdColors.
 * The banner hides without an active network unless DeviceInfo.forceShow is set. A tap on the
 * button calls the listener and starts AppBrainActivity with the banner's extras. The helpers at
 * the end build the example screen and find the button by its label.
 */
package com.appbrain.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cmn.DeviceInfo;

import com.appbrain.AppBrainActivity;
import com.appbrain.AppBrainBanner;
import com.ixneren.ads.lib.TestActivity;
import com.ixneren.vc.cards.R;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerControllerTest {

  @After
  public void tearDown() {
    // forceShow is static, so it is reset after each test to keep one test's setting from leaking
    // into the next.
    DeviceInfo.forceShow = false;
  }

  @Test
  public void theBannerShowsInEachStyleWithTheStandInColours() {
    AppBrainBanner banner = exampleBanner();
    assertTrue(banner.getChildAt(0).getBackground() instanceof ArcBackgroundDrawable);
    AdColors colors = new AdColors();
    BannerController controller = new BannerController(banner);
    // One controller is reused across the styles, and each show must leave exactly one child, so
    // it replaces the previous view.
    for (AdStyle style : new AdStyle[] {new LabelledAdStyle(), new RowAdStyle(), new ColumnAdStyle()}) {
      assertTrue(controller.show(style, colors, "Video Cards", "Get it", 7));
      assertEquals(View.VISIBLE, banner.getVisibility());
      assertEquals(1, banner.getChildCount());
      ViewGroup view = (ViewGroup) banner.getChildAt(0);
      assertEquals(controller.getBannerHeight(), view.getLayoutParams().height);
      assertEquals(colors.titleColor, ((TextView) view.getChildAt(0)).getCurrentTextColor());
      assertEquals(colors.buttonText, button(banner).getCurrentTextColor());
      // A gradient background must carry the top and bottom colours; any other background is
      // expected to be the arc drawable.
      if (view.getBackground() instanceof GradientDrawable) {
        assertArrayEquals(new int[] {colors.backgroundTop, colors.backgroundBottom}, ((GradientDrawable) view.getBackground()).getColors());
      } else {
        assertEquals(colors.arcColor, ((ArcBackgroundDrawable) view.getBackground()).paint.getColor());
      }
    }
  }

  @Test
  public void theBannerHidesWithoutANetworkUnlessForced() {
    AppBrainBanner banner = exampleBanner();
    // A null active network makes show return false and hide the banner.
    shadowOf((ConnectivityManager) banner.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    BannerController controller = new BannerController(banner);

    assertFalse(controller.show(new RowAdStyle(), new AdColors(), "Video Cards", "Get it", 7));
    assertEquals(View.GONE, banner.getVisibility());
    assertEquals(0, banner.getChildCount());
    DeviceInfo.forceShow = true;
    assertTrue(controller.show(new RowAdStyle(), new AdColors(), "Video Cards", "Get it", 7));
    assertEquals(View.VISIBLE, banner.getVisibility());
  }

  @Test
  public void aTapOnTheBannerTellsTheListenerAndOpensAppBrainActivityWithTheBannersExtras() {
    AppBrainBanner banner = exampleBanner();
    BannerController controller = new BannerController(banner);
    int[] clicks = {0};
    // The single-element array lets the lambda count the clicks.
    controller.setListener(() -> clicks[0]++);
    controller.show(new ColumnAdStyle(), new AdColors(), "Video Cards", "Get it", 7);
    TextView button = button(banner);
    long now = SystemClock.uptimeMillis();
    button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    // Running the main looper lets the posted click handling and the activity start happen before
    // the checks.
    shadowOf(Looper.getMainLooper()).idle();

    Intent intent = shadowOf((Activity) banner.getContext()).getNextStartedActivity();
    assertEquals(AppBrainActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals("offerwall", intent.getStringExtra("activity"));
    assertEquals(1, intent.getIntExtra("src", 0));
    // The 7 passed to show comes back as the "bt" extra.
    assertEquals(7, intent.getIntExtra("bt", 0));
    assertTrue(intent.getBooleanExtra("bo", false));
    assertEquals(1, clicks[0]);
    AppBrainActivity opened = Robolectric.buildActivity(AppBrainActivity.class, intent).setup().get();
    String shown = ((TextView) ((ViewGroup) opened.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    // The opened screen's text must start with "Offer wall" and echo the same bt value.
    assertTrue(shown, shown.startsWith("Offer wall") && shown.contains("bt=7"));
  }

  /** The banner of the ads example screen. */
  private static AppBrainBanner exampleBanner() {
    TestActivity example = Robolectric.buildActivity(TestActivity.class).setup().get();
    return example.findViewById(R.id.banner);
  }

  private static TextView button(View banner) {
    ArrayList<View> found = new ArrayList<View>();
    // The search matches the "Get it" label passed to show; found.get(0) throws when no view
    // carries it.
    banner.findViewsWithText(found, "Get it", View.FIND_VIEWS_WITH_TEXT);
    return (TextView) found.get(0);
  }
}
