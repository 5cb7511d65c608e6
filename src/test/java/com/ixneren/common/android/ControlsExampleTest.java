/*
 * Builds ControlsExampleActivity and drives each of its controls with the touch helpers of
 * ControlsTest. Each check confirms that the control's listener wrote what it reported into the
 * label beside it. Tap positions come from the laid-out views' own fields, so they follow the
 * views' geometry.
 */
package com.ixneren.common.android;

import static android.os.Looper.getMainLooper;
import static com.ixneren.common.android.ControlsTest.drag;
import static com.ixneren.common.android.ControlsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixneren.vc.cards.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlsExampleTest {
  Activity activity;

  String label(int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void eachControlWritesWhatItReportsIntoItsLabel() {
    activity = Robolectric.buildActivity(ControlsExampleActivity.class).setup().get();

    GalleryView gallery = activity.findViewById(R.id.example_gallery);
    ItemGroup bunny = gallery.groups.get(1);
    // Taps the middle of the second group's cell: its corner plus half an item width and half a
    // row height.
    tap(gallery, bunny.posX + gallery.itemWidth / 2, bunny.posY + gallery.rowHeight / 2);
    assertEquals("Gallery: Bunny teeth", label(R.id.example_gallery_label));

    // One row up (rows are 22dp text plus 60% padding, dragged at 1/1.5 speed) turns the wheel to day 2.
    float row = 22 * activity.getResources().getDisplayMetrics().density * 1.6f;
    drag(activity.findViewById(R.id.example_wheel), 50, 100, 50, 100 - row * 1.5f);
    assertEquals("Wheel: 2", label(R.id.example_wheel_label));

    FilterBar filters = activity.findViewById(R.id.example_filter_bar);
    FilterBarItem medium = (FilterBarItem) filters.items.get(1);
    // The midpoint of the second item's span across the bar.
    tap(filters, (medium.startX + medium.endX) / 2, filters.getHeight() / 2);
    assertEquals("Filter bar: Medium", label(R.id.example_filter_bar_label));

    TabBar tabs = activity.findViewById(R.id.example_tab_bar);
    // Five sixths of the width is the middle of the bar's last third.
    tap(tabs, tabs.getWidth() * 5 / 6, tabs.getHeight() / 2);
    assertEquals("Tab bar: Done", label(R.id.example_tab_bar_label));

    // Starting from side 0, a tap reports side 1.
    tap(activity.findViewById(R.id.example_toggle), 10, 10);
    assertEquals("Toggle switch: 1", label(R.id.example_toggle_label));

    // The middle of the square is half saturation, half value of the orange it starts on.
    View colors = activity.findViewById(R.id.example_color_picker);
    tap(colors, colors.getWidth() / 2, colors.getHeight() / 2);
    assertEquals("Colour picker: #BF7F3F", label(R.id.example_color_picker_label));

    ((SeekBar) activity.findViewById(R.id.example_seek_bar)).setProgress(40);
    assertEquals("Seek bar: 40", label(R.id.example_seek_bar_label));

    View panel = activity.findViewById(R.id.example_panel);
    activity.findViewById(R.id.example_panel_label).performClick();
    // The fold completes on the main looper, so a second of its time is run before the label and
    // visibility are checked.
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals("Tap to fold the panel: 0", label(R.id.example_panel_label));
    assertEquals(View.GONE, panel.getVisibility());

    TextView phone = activity.findViewById(R.id.example_phone);
    phone.setText("call me");
    phone.onEditorAction(EditorInfo.IME_ACTION_DONE);
    // Done runs validation, this text fails it, and the label shows the result.
    assertEquals("Phone number: false", label(R.id.example_phone_label));
  }
}
