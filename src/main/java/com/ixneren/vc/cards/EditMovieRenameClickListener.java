package com.ixneren.vc.cards;

import android.content.DialogInterface;

/**
 * Reads the typed name from the activity's rename text field and renames the movie to it.
 */
class EditMovieRenameClickListener implements DialogInterface.OnClickListener {
  final EditMovieActivity activity;

  EditMovieRenameClickListener(EditMovieActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final DialogInterface dialog, int which) {
    final String text = activity.movieNameEdit.getText().toString();
    // The text is read before the field is nulled; swapping these two lines would throw a
    // NullPointerException on getText.
    activity.movieNameEdit = null;
    activity.renameMovie(text);
  }
}
