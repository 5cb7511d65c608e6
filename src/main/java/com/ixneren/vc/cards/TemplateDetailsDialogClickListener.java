package com.ixneren.vc.cards;

import android.content.DialogInterface;

/**
 * Dialog click listener that calls one method on the details activity, whichever button was
 * pressed.
 */
class TemplateDetailsDialogClickListener implements DialogInterface.OnClickListener {
  final TemplateDetailsActivity activity;

  TemplateDetailsDialogClickListener(TemplateDetailsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final DialogInterface dialog, int which) {
    activity.showNotImplemented();
  }
}
