/*
 * Records microphone audio to a fixed temp file, lets the user pick a pitch preset and listen, and
 * on finish writes a pitched WAV under the "path" extra, returning its name, duration and silence
 * ranges. showRecordDialog shows a countdown dialog and prepares the recorder. The counter then
 * calls start() and stop() on this activity, and cleanUpRecording ends the take, keeps or drops
 * it, normalises it and updates the controls. The recording and keepRecording flags and the dialog
 * field are shared with RecordDismissListener, which runs cleanUpRecording when the dialog closes.
 */
package com.ixneren.vc.android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixneren.common.IntRange;
import com.ixneren.common.android.ActionCallback;
import com.ixneren.common.android.IconStrip;
import com.ixneren.common.android.ImageBarView;
import com.ixneren.common.android.ImageBarListener;
import com.ixneren.common.android.IntPoint;
import com.ixneren.common.android.TimeCounterConfig;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.PointListener;
import com.ixneren.common.android.RecordTimeCounter;
import com.ixneren.common.android.TitleBarController;
import com.ixneren.common.android.audio.AudioSource;
import com.ixneren.common.android.audio.AudioUtil;
import com.ixneren.common.android.audio.FileAudioSource;
import com.ixneren.common.android.audio.PcmAudioRecorder;
import com.ixneren.common.android.audio.PcmPlayer;
import com.ixneren.common.android.audio.PitchPreset;
import com.ixneren.common.android.audio.PitchShiftSource;
import com.ixneren.vc.android.common.actor.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class RecordAudioActivity extends Activity implements PointListener, ImageBarListener, ActionCallback {
	
	private static final String TAG = "_VC_RecordAudioBase";
	/**
	 * Pitch bar indexes map onto this array order; index 1 is NO_CHANGE, which cleanUpRecording
	 * selects by default.
	 */
	private static final PitchPreset[] PITCH_PRESETS = new PitchPreset[] {
		PitchPreset.COW, PitchPreset.NO_CHANGE, PitchPreset.DOG, PitchPreset.CAT, PitchPreset.MOUSE
	};
	
	private RecordAudioLayout layout;
	private TitleBarController stripController;
	private String path;
	TextView pitchTitle;
	ImageBarView pitchBar;
	
	private PcmAudioRecorder recorder = new PcmAudioRecorder();
	/**
	 * Null means there is no usable take; non-null enables playback and makes finish return a
	 * result.
	 */
	private File recordFile = null;
	/**
	 * True from startRecording until cleanUpRecording; keepRecording becomes true only once
	 * start() has really begun capture.
	 */
	private boolean recording = false;
	private boolean keepRecording = false;
	private PcmPlayer playback = null;
	
	/**
	 * Stands in for onCreate: it calls Activity.onCreate itself, so the creating code must call it
	 * once with the resource ids to use.
	 */
	public void setupUi(RecordAudioLayout layout, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.layout = layout;
		
		setContentView(layout.mainLayout);
		// The output location prefix; finish joins a free .wav name onto it by string
		// concatenation.
		path = getIntent().getExtras().getString("path");
		
		stripController = new TitleBarController(layout.titleBarConfig, this);
		stripController.setTitleRes(layout.mainTitle);
		IconStrip iconStrip = stripController.getIconStrip();
		iconStrip.setIcons(new IntPoint[] {layout.recordIcon, layout.playIcon, layout.doneIcon});
		iconStrip.setEnabled(layout.playIcon, false);
		iconStrip.setOnIconClickListener(this);
		
		pitchTitle = (TextView) findViewById(layout.makeItSoundLikeTitle);
		pitchBar = (ImageBarView) findViewById(layout.pitchBar);
		pitchBar.setImage(layout.pitchBarImage, PITCH_PRESETS.length);
		pitchBar.setOnSelectListener(this);
		
		// On restore, only the flag and the pitch name come back; the temp file is rebuilt from
		// its fixed name and is not checked for existence.
		if (savedInstanceState != null) {
			boolean hasrec = savedInstanceState.getBoolean("hasrec", false);
			if (hasrec) {
				recordFile = new File(StoragePaths.getTempDir() + "record.tmp");
				iconStrip.setEnabled(layout.playIcon, true);
				String pitchName = savedInstanceState.getString("pitch");
				if (pitchName != null) {
					// The preset is found by matching enum names against the array; an unknown
					// name leaves the bar's selection unchanged.
					for (int i = 0; i < PITCH_PRESETS.length; i++) {
						if (PITCH_PRESETS[i].name().equals(pitchName)) {
							pitchBar.setSelection(i);
							break;
						}
					}
				}
			} else {
				pitchBar.setEnabled(false);
			}
		} else {
			// A fresh start hides the pitch controls and opens the recording dialog at once.
			pitchTitle.setVisibility(View.INVISIBLE);
			pitchBar.setEnabled(false);
			pitchBar.setShowImage(false);
			showRecordDialog();
		}
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// An in-progress take is stopped and kept or dropped first, so the saved flag matches the
		// file.
		cleanUpRecording();
		if (recordFile != null) {
			outState.putBoolean("hasrec", true);
			// A selection of -1 means none, and then no pitch name is saved.
			if (pitchBar.getSelection() >= 0) {
				outState.putString("pitch", PITCH_PRESETS[pitchBar.getSelection()].name());
			}
		}
		super.onSaveInstanceState(outState);
	}


	AlertDialog dialog = null;  
	@Override
	public void onPause() {
		super.onPause();
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		// cleanUpRecording checks the recording flag, so running it here and from the dismiss
		// listener stops the take only once.
		cleanUpRecording();
		stopPlayback();
	}
	
	@Override
	public void onPointSelected(IntPoint point) {
		if (point == layout.doneIcon) {
			finish();
		}
		if (point == layout.recordIcon) {
			showRecordDialog();
		}
		if (point == layout.playIcon) {
			startPlayback();
		}
	}
	
	@Override
	public void finish() {
		// Without a take no result is set, so the caller gets the default cancelled result.
		if (recordFile != null) {
			Intent intent = new Intent();
			File target = new File(this.path + StoragePaths.findFreeName(path, ".wav"));
			try {
				PitchPreset pitchPreset = PITCH_PRESETS[pitchBar.getSelection()]; 
				AudioUtil.writePitchedWav(recordFile, target, pitchPreset);
				intent.putExtra("uri", target.getName());
				
				ArrayList<IntRange> silenceSegments = AudioUtil.findSilentSegments(recordFile);
				int durationMs = AudioUtil.getDurationMs(recordFile);
				
				// Non-neutral presets change playback speed, so silence ranges and duration are
				// scaled by the same factor. Example: ratio 0.5 turns 3001 ms into 1500, because
				// the compound assignment truncates back to int.
				if (pitchPreset != PitchPreset.NO_CHANGE) {
					float ratio = pitchPreset.getSpeedFactor();
					IntRange.scaleAll(silenceSegments, ratio);
					durationMs *= ratio;
				}
				intent.putExtra("duration", durationMs);
				
				intent.putExtra("silenceTimes", IntRange.formatList(silenceSegments).toString());
				// RESULT_OK only once every extra is written; an IO error leaves the result cancelled.
				setResult(RESULT_OK, intent);
			} catch (IOException e) {
				Logger.error(TAG, "IO Error saving recording result", e);
			}
		}
		super.finish();
	}
	
	private void startPlayback() {
		// Any current player is stopped and released first, so only one plays at a time.
		stopPlayback();
		AudioSource source = new FileAudioSource(recordFile);
		PitchPreset pitchPreset = PITCH_PRESETS[pitchBar.getSelection()];
		if (pitchPreset != PitchPreset.NO_CHANGE) {
			source = new PitchShiftSource(source, pitchPreset);
		}
		playback = new PcmPlayer(source);
		playback.start();
	}

	private void stopPlayback() {
		if (playback != null) {
			playback.stop();
			playback.release();
			playback = null;
		}
	}
	
	/**
	 * Runs at most once per recording because it checks the recording flag. A clip is kept only if
	 * start() was called and the microphone gave something; a dialog dismissed before then drops it.
	 */
	final void cleanUpRecording() {
		if (recording) {
			recorder.stop();
			if (!keepRecording || recordFile.length() == 0) {
				recordFile = null;
			}
			recording = false;
			keepRecording = false;
			
			boolean canPlay = recordFile != null;  
			stripController.getIconStrip().setEnabled(layout.playIcon, canPlay);
			pitchBar.setEnabled(canPlay);
			// Index 1 is NO_CHANGE; -1 clears the selection when the take was dropped.
			pitchBar.setSelection(canPlay ? 1 : -1);
			pitchBar.setShowImage(true);
			
			if (canPlay) {
				pitchTitle.setVisibility(View.VISIBLE);
				
				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				
				// A muted music stream is raised to half its maximum, with the system volume UI
				// shown, so playback can be heard; for example a maximum of 15 gives 7.
				if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, AudioManager.FLAG_SHOW_UI);
				}
			}
			if (recordFile != null) {
				// normalize the recording into a temporary file, then replace the original with it
				File target = new File(StoragePaths.getTempDir() + "record.tmp" + ".clean");
				try {
					AudioUtil.normalizePcm(recordFile,  target);
					// The normalised copy replaces the original under the fixed temp name; on an
					// IO error the partial .clean file is removed and the unnormalised take is
					// kept.
					recordFile.delete();
					recordFile = new File(StoragePaths.getTempDir() + "record.tmp");
					target.renameTo(recordFile);
				} catch (IOException e) {
					Logger.error(TAG, "IO Error when cleaning audio", e);
					target.delete();
				}
			}
		}
	}

	/**
	 * Only one take exists at a time because the file name is fixed. The flag is set here, but
	 * capture only begins when start() is called.
	 */
	private void startRecording() {
		if (recordFile != null) {
			recordFile.delete();
		}
		recordFile = new File(StoragePaths.getTempDir() + "record.tmp");
		recorder.prepare(recordFile);
		recording = true;
	}
	
	/**
	 * The positive button has no listener, so pressing it just dismisses the dialog, and the take
	 * ends through RecordDismissListener.
	 */
	private void showRecordDialog() {
		stopPlayback();
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layout.countdownLayout, null);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
        	.setTitle(layout.getReadyText)
        	.setView(view)
        	.setPositiveButton(layout.stopText, null);
		
        dialog = builder.create();
        
        RecordTimeCounter recordTimeCounter = (RecordTimeCounter) view.findViewById(layout.timeCounterTextView);
        TimeCounterConfig counterConfig = new TimeCounterConfig();
        counterConfig.label = "";
        counterConfig.countdown1 = layout.countdown1;
        counterConfig.countdown2 = layout.countdown2;
        counterConfig.countdown3 = layout.countdown3;
        recordTimeCounter.setConfig(counterConfig);
        // This activity is the counter's callback: the counter calls start, stop and getProgress
        // on it.
        recordTimeCounter.setRecorder(this);

        dialog.setOnDismissListener(new RecordDismissListener(this, recordTimeCounter));
        
        dialog.show();
        recordTimeCounter.startCountdown();
        startRecording();
	}
	

	@Override
	public void start() {
		// Ignored once the dialog has gone, so a countdown finishing after dismissal does not
		// begin capture.
		if (dialog != null) {
			dialog.setTitle(layout.recordingText);
			recorder.start();
			keepRecording = true;
		}
	}

	@Override
	public void stop() {
		if (dialog != null) {
			dialog.dismiss();
		}
		cleanUpRecording();
	}

	@Override
	public int getProgress() {
		// Gives the recorder's peak level as the progress value the counter reads.
		return recorder.getPeakLevel(); 
	}


	@Override
	public void onIndexChanged(int index) {
		// Changing the pitch restarts playback with the new preset.
		startPlayback();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		AnalyticsTracker.getInstance().startSession(this);
	}


	@Override
	public void onStop() {
		super.onStop();
		AnalyticsTracker.getInstance().endSession(this);
	}

}
