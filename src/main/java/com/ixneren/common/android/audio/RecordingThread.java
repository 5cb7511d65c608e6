/*
 * Reads the microphone on its own thread from the moment it starts, but appends samples to the
 * owner's output stream only while saving is enabled. Reads rotate through 256 buffers of 160
 * samples. Saving ends on stopRecording, on a write error or at the MAX_SAMPLES cap. The read loop
 * exits when a stop is requested, and the finally block then releases the recorder and closes the
 * owner's stream.
 */
package com.ixneren.common.android.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.ixneren.common.android.Logger;
import com.ixneren.common.android.RemoteLogger;

import java.io.IOException;

class RecordingThread extends Thread {

	final PcmAudioRecorder owner;
	/**
	 * Volatile because start and stop set these flags from the caller's thread while run reads
	 * them.
	 */
	private volatile boolean stopRequested = false;
	private volatile boolean recordingEnabled = false;
	private AudioRecord recorder;

	private volatile int peakLevel = 0;

	private int samplesWritten = 0;

	public RecordingThread(PcmAudioRecorder owner) {
		this.owner = owner;
	}

	@Override
	public void run() {

		short[][] buffers  = new short[256][160];

		try {

			int bufferSize = AudioRecord.getMinBufferSize(AudioUtil.getSampleRate(), AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);

			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, AudioUtil.getSampleRate(), AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize * 6);


			if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
				recorder.startRecording();
			} else {
				RemoteLogger.logMessage("R3 Uninitialized recorder "+ AudioUtil.getSampleRate());
				// With no initialized recorder the loop exits at once, and the finally block still
				// closes the output.
				stopRequested = true;
			}




			int bufferCount = 0;
			while (true) {
				if (stopRequested) {
					break;
				}

				short[] buffer = buffers[bufferCount % buffers.length];
				int recordedSamples = recorder.read(buffer, 0, buffer.length);
				writeSamples(buffer, recordedSamples);

				bufferCount++;
			}

		} finally {
			if (recorder != null) {
				try {
					recorder.stop();
				} catch (IllegalStateException e) {
					//ignored
				}

				try {

					recorder.release();
				} catch (IllegalStateException e) {
					//ignored
				}
			}

			if (owner.output != null) {
				try {
					owner.output.close();
				} catch (IOException e) {
					Logger.error("ixneren.PcmAudioRecorder", "Error closing output stream", e);
				}
			}
		}
	}

	public void stopRecording() {
		recordingEnabled = false;
		stopRequested = true;
	}

	public void startSaving() {
		recordingEnabled = true;
	}
	/**
	 * Returns the highest positive sample since the last call and resets it, so each poll reports
	 * a fresh peak.
	 */
	public int consumePeak() {
		int level = peakLevel;
		peakLevel = 0;

		return level;
	}

	public void writeSamples(short[] buffer, int length) {
		if (!recordingEnabled) {
			return;
		}

		for (int j = 0; j < length; j++) {

			try {
				short sample = buffer[j];
				// Written big-endian; FileAudioSource decodes samples in the same order.
				owner.output.writeShort(sample);

				if (sample > peakLevel) {
					peakLevel = sample;
				}
			} catch (IOException e) {
				Logger.error("ixneren.PcmAudioRecorder", "IO Exception while writing "+ e);
				RemoteLogger.logMessage("PcmAudioRecorder write error "+ e);
				recordingEnabled = false;
				break;
			}
		}


		samplesWritten += length;

		// Checked only after each whole buffer, so the file may run up to 159 samples past the
		// cap.
		if (samplesWritten >= PcmAudioRecorder.MAX_SAMPLES) {
			Logger.warning("ixneren.PcmAudioRecorder", "Recording size too large. Stopped saving data");
			recordingEnabled = false;
		}
	}
}
