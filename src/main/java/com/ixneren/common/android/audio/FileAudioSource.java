/*
 * Streams a raw PCM file as buffers of samples, reusing one array and one AudioBuffer on every
 * call, so each result is overwritten by the next call. A failed open or read yields an empty
 * buffer, which PlaybackThread treats as the end of playback.
 */
package com.ixneren.common.android.audio;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FileAudioSource implements AudioSource {

	/**
	 * 8192 bytes decode to at most 4096 samples, which exactly fills the sample array.
	 */
	private byte[] readBuffer = new byte[8192];
	private short[] samples = new short[4096];
	private AudioBuffer buffer = new AudioBuffer(samples);

	InputStream input;
	int durationMs;
	
	public FileAudioSource(File file) {
		try {
			input = new FileInputStream(file);
			// Assumes two bytes per sample at the detected rate; computed in long, so only the
			// result is narrowed to int.
			durationMs = (int) (file.length() * 1000 / 2 / sampleRate);
		} catch (FileNotFoundException e) {
			Log.e("ixneren.PcmAudioSource", "File not found "+ e);
		}
	}

	@Override
	public AudioBuffer nextBuffer() {
		// Reset first so that a missing stream, end of file or read error each return length 0.
		buffer.setLength(0);

		if (input == null) {
			return buffer;
		}

		try {
			int bytesRead = input.read(readBuffer);
			if (bytesRead <= 0) {
				return buffer;
			}


			int sampleCount = 0;

			for (int i = 0; i < bytesRead; i += 2) {
				// High byte first, the same order DataOutputStream.writeShort uses when
				// RecordingThread saves samples.
				short s = (short) (((readBuffer[i] & 0xFF) << 8) | (readBuffer[i+1] & 0xFF));
				samples[sampleCount] = s;
				sampleCount++;
			}

			buffer.setLength(sampleCount);

		} catch (IOException e) {
			Log.e("ixneren.PcmAudioSource", "Read error", e);
		}


		return buffer;
	}

	@Override
	public void close() {
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				Log.e("ixneren.PcmAudioSource", "Close error", e);
			}
		}
	}
}
