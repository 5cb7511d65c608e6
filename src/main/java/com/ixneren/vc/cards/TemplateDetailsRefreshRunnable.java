package com.ixneren.vc.cards;

/**
 * Runnable that has the details activity refresh its ownership state when run.
 */
class TemplateDetailsRefreshRunnable implements Runnable {
  final TemplateDetailsActivity activity;

  TemplateDetailsRefreshRunnable(TemplateDetailsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.refreshOwnership();
  }
}
