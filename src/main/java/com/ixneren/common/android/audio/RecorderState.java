/*
 * Recorder lifecycle states, checked by PcmAudioRecorder's prepare, start and stop.
 */
package com.ixneren.common.android.audio;

public enum RecorderState {
	created,
	prepared,
	recording,
	stopped
}
