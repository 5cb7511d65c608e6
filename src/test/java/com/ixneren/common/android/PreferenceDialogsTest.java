package com.ixneren.common.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceDialogsTest {
  /**
   * JUnit makes a new instance per test, so each test gets its own activity.
   */
  Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  // R is generated in the app's package, which is not yet in the build: ids are looked up by name.
  int checkBoxId = activity.getResources().getIdentifier("do_not_show_again", "id", activity.getPackageName());

  /** As the face editor shows its erase tip. */
  AlertDialog showTip() {
    return PreferenceDialogs.showOnceDialog(activity, "show_erase_face_popup",
        activity.getResources().getIdentifier("clean_face_popup", "layout", activity.getPackageName()), 0, checkBoxId);
  }

  @Test
  public void dontShowAgainRemembersTheTickAndItsRemoval() {
    AlertDialog dialog = showTip();
    assertTrue(dialog.isShowing());
    CheckBox tick = dialog.findViewById(checkBoxId);
    tick.setChecked(true);
    dialog.dismiss();
    // null means the dialog was not shown.
    assertNull(showTip());

    // The box writes the setting as it changes, even after dismiss, so unticking brings the dialog
    // back.
    tick.setChecked(false);
    assertNotNull(showTip());
  }
}
