package com.ixneren.vc.cards;

import com.ixneren.common.android.Logger;
import com.ixneren.vc.android.common.AnalyticsTracker;
import com.ixneren.vc.android.common.ExtensionStatus;
import com.ui.dialog.AlertHelper;

/**
 * Applies one extension install status to the template details screen: the progress bar, the
 * status text, and the installing, installed and error flags. Each runnable carries a single
 * status together with its error and progress values. After flag changes, the activity's
 * updateActionState recomputes the available action. A completed install also records analytics
 * and starts creating a movie.
 */
class TemplateInstallStateRunnable implements Runnable {
  final TemplateDetailsActivity activity;
  private final ExtensionStatus installState;
  private final Throwable error;
  private final Integer progress;

  TemplateInstallStateRunnable(TemplateDetailsActivity activity, ExtensionStatus installState, Throwable error, Integer progress) {
    this.activity = activity;
    this.installState = installState;
    this.error = error;
    this.progress = progress;
  }

  @Override
  public void run() {
    switch (installState) {
      case DOWNLOADING:
        activity.installError = false;
        // Progress 0 or 1 keeps the bar indeterminate. From 2 upward the bar turns determinate,
        // and a value of 40, for example, sets it to 40.
        if (progress > 1) {
          activity.progressBar.setIndeterminate(false);
        }
        activity.actionText.setText(R.string.downloading);
        activity.progressBar.setProgress(progress);
        break;
      case VERIFYING:
        activity.actionText.setText(R.string.verifying);
        activity.progressBar.setIndeterminate(true);
        break;
      case INSTALLING:
        activity.installing = true;
        activity.updateActionState();
        break;
      case INSTALLED:
        activity.installError = false;
        AnalyticsTracker.getInstance().trackInstalled(activity.templateId);
        activity.installing = false;
        activity.installed = true;
        // A paid entry, with a price above zero, counts as purchased once installed. Free entries
        // keep their purchased flag as it was.
        if (activity.entry.price > 0) {
          activity.purchased = true;
        }

        activity.updateActionState();
        activity.createMovie();
        break;
      case ERROR:
          // Needs a non-null error here, because its message is read.
          Logger.error("_VC_TemplateDetailsActivity", "Extension installation failed: " + error.getMessage(), error);
          AlertHelper.showMessage(activity, activity.getString(R.string.download_failed_title), activity.getString(R.string.download_failed_text));
          activity.installing = false;
          activity.installError = true;
          activity.updateActionState();
        break;

    }
  }
}
