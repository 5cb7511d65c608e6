/*
 * Wraps a MediaPlayer as an AudioResource, so MovieRenderer can seek, start and pause it for each
 * scene.
 */
package com.ixneren.vc.android.common;

import android.media.MediaPlayer;

import com.ixneren.vc.common.AudioResource;

public class AudioPlaybackTrack implements AudioResource {
	MediaPlayer mediaPlayer;
	
	public AudioPlaybackTrack(MediaPlayer audioPlayer) {
		this.mediaPlayer = audioPlayer;
	}
}
