/*
 * Pull source of 16-bit samples, where an empty buffer marks the end of data.
 */
package com.ixneren.common.android.audio;

public interface AudioSource {

	int sampleRate = AudioUtil.getSampleRate();
	AudioBuffer EMPTY_BUFFER = new AudioBuffer(null);

	AudioBuffer nextBuffer();
	
	void close();
}
