/*
 * Ends a take however its countdown dialog closes: detaches and stops the counter, lets the
 * activity keep or drop the take, and clears the activity's dialog so start() and stop() ignore
 * later calls.
 */
package com.ixneren.vc.android.common;

import android.content.DialogInterface;

import com.ixneren.common.android.RecordTimeCounter;

class RecordDismissListener implements DialogInterface.OnDismissListener {

	final RecordAudioActivity activity;
	private final RecordTimeCounter recordTimeCounter;

	RecordDismissListener(RecordAudioActivity activity, RecordTimeCounter recordTimeCounter) {
		this.activity = activity;
		this.recordTimeCounter = recordTimeCounter;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		recordTimeCounter.setRecorder(null);
		recordTimeCounter.stopRecording();
		activity.cleanUpRecording();
		activity.dialog = null;
	}

}
