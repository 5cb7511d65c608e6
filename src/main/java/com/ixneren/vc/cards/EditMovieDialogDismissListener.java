package com.ixneren.vc.cards;

import android.content.DialogInterface;

/**
 * When the customization dialog closes, clears the activity's reference to it and calls the player
 * view's restartIfEditing.
 */
class EditMovieDialogDismissListener implements DialogInterface.OnDismissListener {
  final EditMovieActivity activity;

  EditMovieDialogDismissListener(EditMovieActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onDismiss(final DialogInterface dialog) {
    activity.customizationDialog = null;
    activity.playerView.restartIfEditing();
  }
}
