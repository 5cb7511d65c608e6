package com.ixneren.vc.cards;

import android.content.DialogInterface;

/**
 * Dialog click listener that tells the edit activity to delete the movie, whichever button index
 * was clicked.
 */
class EditMovieDeleteClickListener implements DialogInterface.OnClickListener {
	final EditMovieActivity activity;

	EditMovieDeleteClickListener(EditMovieActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, int which) {
		activity.deleteMovie();
	}
}
