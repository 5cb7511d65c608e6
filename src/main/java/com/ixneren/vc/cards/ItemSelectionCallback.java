package com.ixneren.vc.cards;

import com.ixneren.vc.android.common.customization.CustomizationOption;

/**
 * Receives selections of one option or several options, and clicks on the publish button.
 */
public interface ItemSelectionCallback {
  void onItemSelected(CustomizationOption option);
  void onItemsSelected(CustomizationOption[] options);
  void onPublishClicked();
}
