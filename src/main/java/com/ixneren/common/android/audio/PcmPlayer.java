/*
 * Plays an AudioSource on a background PlaybackThread, which reads this object's source and
 * streamType fields. stop only signals the thread, while release also closes and clears the
 * source.
 */
package com.ixneren.common.android.audio;

import android.media.AudioManager;

public class PcmPlayer {
	
	AudioSource source = null;
	
	private PlaybackThread playbackThread = null;
	
	int streamType = AudioManager.STREAM_MUSIC;
	
	public PcmPlayer(AudioSource source) {
		this.source = source;
	}
	

	public void start() {
		if (source == null) {
			return;
		}
		
		playbackThread = new PlaybackThread(this);
		
		playbackThread.start();
	}
	
	
	public void stop() {
		if (playbackThread != null) {
			playbackThread.stopPlayback();
			playbackThread = null;
		}
	}

	
	public void release() {
		stop();
		
		if (source != null) {
			source.close();
			source = null;
		}
	}
	
	
}
