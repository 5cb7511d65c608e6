package com.ixneren.vc.cards;

import android.content.DialogInterface;

import com.ixneren.vc.android.common.customization.CustomizationOption;

/**
 * Maps the position clicked in a list dialog back to the option shown there and passes that option
 * to the activity.
 */
class EditMovieItemClickListener implements DialogInterface.OnClickListener {
  final EditMovieActivity activity;
  private final CustomizationOption[] choices;

  EditMovieItemClickListener(EditMovieActivity activity, CustomizationOption[] choices) {
    this.activity = activity;
    this.choices = choices;
  }

  @Override
  public void onClick(final DialogInterface dialog, int item) {
    // The clicked index is used as a position in choices, so the dialog must list the options in
    // the same order as this array.
    activity.onItemSelected(choices[item]);
  }
}
