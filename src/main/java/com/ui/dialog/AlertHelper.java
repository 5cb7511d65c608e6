package com.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows a message dialog with one OK button.
 */
public class AlertHelper {
	public static void showMessage(Context context, String title, String message) {
		// The builder needs a context that can host a window, such as an activity. A null button
		// listener still dismisses the dialog.
		new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, null)
			.show();
	}
}
