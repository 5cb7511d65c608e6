package com.ixneren.vc.cards;

import java.util.Set;

/**
 * When run, adds a set of template ids to the details activity's owned ids. The set is raw-typed,
 * so its elements are not checked here.
 */
class TemplateDetailsAddAllRunnable implements Runnable {
  final TemplateDetailsActivity activity;
  private final Set templateIds;

  TemplateDetailsAddAllRunnable(TemplateDetailsActivity activity, Set templateIds) {
    this.activity = activity;
    this.templateIds = templateIds;
  }

  @Override
  public void run() {
    activity.ownedIds.addAll(this.templateIds);
  }
}
