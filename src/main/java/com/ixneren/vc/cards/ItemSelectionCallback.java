package com.ixneren.vc.cards;

import com.ixneren.vc.android.common.customization.CustomizationOption;

/**
 * Receives selections of one option, several options, or none.
 */
public interface ItemSelectionCallback {
  void onItemSelected(CustomizationOption option);
  void onItemsSelected(CustomizationOption[] options);
  void onSelectionCleared();
}
