package com.ixneren.vc.cards;

import android.content.DialogInterface;

/**
 * Deletes the movie whichever button was pressed.
 */
class EditMovieSimpleClickListener implements DialogInterface.OnClickListener {
	final EditMovieActivity activity;

	EditMovieSimpleClickListener(EditMovieActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, int which) {
		activity.deleteMovie();
	}
}
