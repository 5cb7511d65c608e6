package com.ixneren.common.android.audio;

import com.ixneren.common.android.Logger;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class PcmAudioRecorder {
	
	/**
	 * Maximum number of samples to be recorded.
	 */
	static final int MAX_SAMPLES = AudioUtil.getSampleRate() * 120; //2 minutes
	
	private RecorderState state;
	
	private RecordingThread recordingThread;
	
	DataOutputStream output = null;

	
	public PcmAudioRecorder() {
		state = RecorderState.created;
	}
	
	/**
	 * Prepare for recording. This should be called before {@link #start()} is called.
	 * @param outputFile Output file results are written to.
	 */
	public void prepare(File outputFile) {
		// Valid only from created or stopped; a new output stream and thread are made each time.
		if (!(state == RecorderState.created || state == RecorderState.stopped)) {
			Logger.error("ixneren.PcmAudioRecorder", "prepare called when state is "+ state);
			return;
		}
		
		try {
			output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(outputFile)));
		} catch (FileNotFoundException e) {
			Logger.error("ixneren.PcmAudioRecorder", "Exception on opening file "+ outputFile.getAbsolutePath(), e);
			return;
		}

		recordingThread = new RecordingThread(this);

		//the thread records right away; samples are saved only after start() is called
		recordingThread.start();

		state = RecorderState.prepared;
	}
	
	/**
	 * Start the recording. 
	 */
	public void start() {
		
		if (state != RecorderState.prepared) {
			Logger.error("ixneren.PcmAudioRecorder", "start called when state is "+ state);
			return;
		}
		
		recordingThread.startSaving();
		state = RecorderState.recording;
	}
	
	/**
	 * Stop the recording.
	 */
	public void stop() {
		// Calling stop() more than once is harmless; calling it before prepare() only logs an
		// error.
		if (state == RecorderState.stopped) {
			return;
		}
		

		if (!(state == RecorderState.recording || state == RecorderState.prepared)) {
			Logger.error("ixneren.PcmAudioRecorder", "stop called when state is "+ state);
		} else {

			recordingThread.stopRecording();
			try {
				// the thread closes the output as it ends, so the file is whole once stop returns
				recordingThread.join();
			} catch (InterruptedException e) {
				Logger.error("ixneren.PcmAudioRecorder", "Interrupted while stopping", e);
			}

			state = RecorderState.stopped;
		}
	}


	/**
	 * Returns and resets the highest sample since the last call, or 0 unless recording.
	 */
	public int getPeakLevel() {

		if (state != RecorderState.recording) {

			return 0;
		}

		return recordingThread.consumePeak();
	}

}
