package com.ixneren.common.android.audio;

import android.media.AudioFormat;
import android.media.AudioTrack;

/**
 * Streams buffers from the player's source into an AudioTrack until the source returns an empty or
 * null buffer or a stop is requested.
 */
class PlaybackThread extends Thread {
	
	final PcmPlayer player;
	private volatile boolean stopRequested = false;

	private AudioTrack track = null;
	
	
	public PlaybackThread(PcmPlayer player) {
		this.player = player;
	}

	
	/**
	 * Called from another thread; the volatile flag ends the write loop, and pausing the track
	 * also unblocks a pending write.
	 */
	void stopPlayback() {
		stopRequested = true;
		if (track != null && track.getState() == AudioTrack.STATE_INITIALIZED) {
			try {
				track.pause();
				track.stop();
			} catch (IllegalStateException e) {
				//ignored
			}
		}
	}
	
	
	@Override
	public void run() {
		
		track = new AudioTrack(player.streamType, AudioUtil.getSampleRate(), AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, AudioUtil.getBufferSize(), AudioTrack.MODE_STREAM);

		if (track.getState() != AudioTrack.STATE_INITIALIZED) {
			track.release();
			return;
		}

		track.play();

		while (true) {
			if (stopRequested) {
				track.release();
				return;
			}


			AudioBuffer buffer = null;
			int length = 0;
			short[] samples = null;
			// Read once, since release() may null the player's source from another thread.
			AudioSource source = player.source;
			if (source != null) {
				buffer = source.nextBuffer();
				if (buffer != null) {
					length = buffer.getLength();
					samples = buffer.getSamples();
				}
			}

			if (length > 0) {
				int offset = 0;
				// write() may accept fewer samples than offered, so the loop keeps going until the
				// whole buffer is written, a stop is requested or the track takes nothing.
				while (length > 0 && !stopRequested) {
					int written = track.write(samples, offset, length);
					if (written <= 0) {
						break;
					}
					offset += written;
					length -= written;
				}
			} else {
				//no more data. Stop playing
				stopRequested = true;
				track.stop();
			}
		}
	}
}
