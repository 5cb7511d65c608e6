package com.ixneren.vc.cards;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Makes the details activity's thumbnails view visible once the page reports 100 percent progress;
 * lower values leave visibility unchanged.
 */
class TemplateDetailsWebChromeClient extends WebChromeClient {
  final TemplateDetailsActivity activity;

  TemplateDetailsWebChromeClient(TemplateDetailsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onProgressChanged(WebView view, int newProgress) {
    if (newProgress == 100) {
      activity.thumbnailsView.setVisibility(View.VISIBLE);
    }
  }
}
