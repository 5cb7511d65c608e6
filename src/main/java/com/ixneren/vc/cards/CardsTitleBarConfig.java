package com.ixneren.vc.cards;

import com.ixneren.common.android.ViewIds;

/**
 * Passes this app's title bar view ids to ViewIds in the order back, right, title, progress and
 * icon strip.
 */
public class CardsTitleBarConfig extends ViewIds {
  public CardsTitleBarConfig() {
    super(R.id.titlebar_back, R.id.titlebar_right, R.id.titlebar_title, R.id.titlebar_progress, R.id.icons_strip);
  }
}
