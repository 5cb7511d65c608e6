package com.ixneren.vc.cards;

import android.view.View;

/**
 * Click listener bound to a single template id. A tap asks the details activity to show the
 * publisher templates for that id.
 */
class TemplateDetailsLinkClickListener implements View.OnClickListener {
  final TemplateDetailsActivity activity;
  private final String templateId;

  TemplateDetailsLinkClickListener(TemplateDetailsActivity activity, String templateId) {
    this.activity = activity;
    this.templateId = templateId;
  }

  @Override
  public void onClick(View v) {
    activity.showPublisherTemplates(templateId);
  }
}
