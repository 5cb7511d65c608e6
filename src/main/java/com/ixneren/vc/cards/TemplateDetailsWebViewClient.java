package com.ixneren.vc.cards;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hides the thumbnails view with GONE, which also removes its space from the layout, whenever the
 * web view reports a load error, whatever the error code.
 */
class TemplateDetailsWebViewClient extends WebViewClient {
  final TemplateDetailsActivity activity;

  TemplateDetailsWebViewClient(TemplateDetailsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    activity.thumbnailsView.setVisibility(View.GONE);
  }
}
