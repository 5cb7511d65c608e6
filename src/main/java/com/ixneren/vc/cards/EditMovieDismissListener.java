package com.ixneren.vc.cards;

import android.content.DialogInterface;

/**
 * On any dialog dismissal, calls the player view's restartIfEditing. Unlike the customization
 * dismiss listener, it clears no activity field.
 */
class EditMovieDismissListener implements DialogInterface.OnDismissListener {
  final EditMovieActivity activity;

  EditMovieDismissListener(EditMovieActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onDismiss(final DialogInterface dialog) {
    activity.playerView.restartIfEditing();
  }
}
