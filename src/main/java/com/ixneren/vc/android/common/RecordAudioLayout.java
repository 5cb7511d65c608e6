package com.ixneren.vc.android.common;

import com.ixneren.common.android.IntPoint;
import com.ixneren.common.android.ViewIds;

/**
 * Resources of the recording screen, filled in by the app's subclass of RecordAudioActivity.
 */
public class RecordAudioLayout {
	public int mainTitle;
	public int mainLayout;
	/** Layout of the record dialog, holding the RecordTimeCounter timeCounterTextView. */
	public int countdownLayout;
	public int getReadyText;
	public int recordingText;
	public int stopText;
	/**
	 * A view id inside countdownLayout, not a layout of its own.
	 */
	public int timeCounterTextView;
	/** Drawables shown while the counter counts down 1, 2 and 3 seconds. */
	public int countdown1;
	public int countdown2;
	public int countdown3;
	/** The title above the pitch bar, shown once there is a recording. */
	public int makeItSoundLikeTitle;
	public int pitchBar;
	public int pitchBarImage;
	public IntPoint recordIcon;
	public IntPoint playIcon;
	public IntPoint doneIcon;
	/**
	 * Title bar view ids passed to TitleBarController.
	 */
	public ViewIds titleBarConfig;
}
