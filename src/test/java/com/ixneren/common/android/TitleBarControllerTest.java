/*
 * Builds an activity around the clean_face layout and attaches a TitleBarController through a
 * ViewIds set. The tests check the title text, the progress visibility and the back button
 * finishing the activity. They also check that taps on the IconStrip reach the click listener only
 * for enabled icons. Icon hits are tested with synthetic touch events at chosen x positions across
 * the strip's measured width.
 */
package com.ixneren.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixneren.vc.cards.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TitleBarControllerTest {
  /** A screen with the app's title bar and icon strip, as the face screens set it up. */
  public static class BarActivity extends Activity {
    TitleBarController titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The window feature has to be requested before setContentView; the platform throws if it
      // comes later.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.clean_face);
      // The controller looks up its views by these ids, so it is created only after the content
      // view is set.
      titleBar = new TitleBarController(new ViewIds(R.id.titlebar_back, R.id.titlebar_right, R.id.titlebar_title,
          R.id.titlebar_progress, R.id.icons_strip), this);
    }
  }

  /**
   * Sends a DOWN and then an UP at the same x and at the vertical centre, because a click needs
   * both events. Coordinates are local to the view, as dispatchTouchEvent expects.
   */
  static void tap(View view, float x) {
    long now = SystemClock.uptimeMillis();
    for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
      view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
    }
  }

  @Test
  public void backFinishesAndTitleAndProgressShow() {
    BarActivity activity = Robolectric.buildActivity(BarActivity.class).setup().get();
    activity.titleBar.setTitleRes(R.string.title_feedback);
    assertEquals("Feedback", ((TextView) activity.findViewById(R.id.titlebar_title)).getText().toString());

    View progress = activity.findViewById(R.id.titlebar_progress);
    activity.titleBar.setProgressVisible(true);
    assertEquals(View.VISIBLE, progress.getVisibility());
    activity.titleBar.setProgressVisible(false);
    assertEquals(View.GONE, progress.getVisibility());

    activity.findViewById(R.id.titlebar_back).performClick();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void iconClicksReachTheListenerUnlessDisabled() {
    BarActivity activity = Robolectric.buildActivity(BarActivity.class).setup().get();
    IconStrip strip = activity.titleBar.getIconStrip();
    IntPoint undo = new IntPoint(R.drawable.is_rotate_left, R.string.title_feedback);
    IntPoint ok = new IntPoint(R.drawable.is_ok, R.string.title_feedback);
    strip.setIcons(new IntPoint[] {undo, ok});
    List<IntPoint> clicked = new ArrayList<IntPoint>();
    strip.setOnIconClickListener(clicked::add);

    // The width is only non-zero after setup() has laid the activity out; with zero width every
    // tap would land at x = 0.
    int w = strip.getWidth();
    assertTrue(w > 0);
    // With two icons sharing the width, the test expects 3/4 of the width to hit the second icon
    // and 1/4 to hit the first. For example, with w = 200 the taps land at x = 150 and x = 50.
    tap(strip, w * 3 / 4);
    tap(strip, w / 4);
    strip.setEnabled(undo, false);
    // Once undo is disabled this tap must produce no callback, so only the first two taps are
    // recorded, in tap order.
    tap(strip, w / 4);

    assertEquals(2, clicked.size());
    assertSame(ok, clicked.get(0));
    assertSame(undo, clicked.get(1));
  }
}
