/*
 * Holds a sample array with a count of how many leading samples are valid; length starts at 0.
 */
package com.ixneren.common.android.audio;

public class AudioBuffer {
	
	short[] samples;
	int length;
	
	public AudioBuffer(short[] samples) {
		this.samples = samples;
	}


	public void setLength(int length) {
		this.length = length;
	}


	public short[] getSamples() {
		return samples;
	}


	public int getLength() {
		return length;
	}


}
