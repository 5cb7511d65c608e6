/*
 * Lets the user pick the sound for one customisation, either a personal recording or one of the
 * ResourceDatabase sounds, optionally limited by a CSV list of allowed ids. onCreate reads the
 * intent extras and builds one AudioOption per visible choice in items, each with its radio
 * button; it then checks the chosen option and plays a preview. selectedIndex indexes items and
 * survives recreation under selidx. finish returns the soundId, duration and silence ranges of a
 * system sound, while a completed recording is returned from onActivityResult with the recorder's
 * own data; mediaPlayer holds at most one preview at a time.
 */
package com.ixneren.vc.cards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import com.ixneren.common.IntRange;
import com.ixneren.common.CsvUtils;
import com.ixneren.common.android.RemoteLogger;
import com.ixneren.common.android.TitleBarController;
import com.ixneren.vc.android.common.AnalyticsTracker;
import com.ixneren.vc.android.common.actor.ResourceDatabase;
import com.ixneren.vc.android.common.actor.Sound;
import com.ixneren.vc.android.common.actor.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

public class SelectAudioActivity extends Activity {
	private String customizationId;
	private String customizationName;
	private String path;
	/**
	 * Path of the user's recording; it becomes the recording option's path, which playPreview
	 * opens as a file.
	 */
	String uri;
	private String soundId;
	/**
	 * A null value means no filter, so the recording option and every system sound are shown.
	 */
	private Set allowedIds = null;

	MediaPlayer mediaPlayer = null;
	ArrayList<AudioOption> items = new ArrayList<AudioOption>();
	/**
	 * -1 means nothing is chosen yet; setupSoundList always replaces it with a real index into
	 * items.
	 */
	int selectedIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppInitializer.initializeFromActivity(this);

		// reset state
		selectedIndex = -1;
		// Resetting here means the appends and the -1 check in setupSoundList start from a known
		// state.
		items.clear();
		mediaPlayer = null;
		allowedIds = null;
		
		Bundle extras = getIntent().getExtras();
		customizationId = extras.getString("customizationId");
		customizationName = extras.getString("customizationName");
		path = extras.getString("path");
		uri = extras.getString("uri");
		soundId = extras.getString("soundId");
		
		String idsString = extras.getString("allowedIds");
		
		// An empty extra, or one that splits into an empty set, leaves allowedIds null, which
		// shows everything rather than nothing.
		if (idsString != null && idsString.length() > 0) {
			allowedIds = CsvUtils.splitToSet(idsString);
			if (allowedIds.isEmpty()) {
				allowedIds = null;
			}
		}	
		
		setContentView(R.layout.select_audio);
		final CardsTitleBarConfig titleBarConfig = new CardsTitleBarConfig();
		TitleBarController titleBar = new TitleBarController(titleBarConfig, this);
		if (customizationName == null) {
			titleBar.setTitleRes(R.string.title_select_audio);
		} else {
			titleBar.setTitleText(customizationName);
		}
		
		Button recordButton = (Button) findViewById(R.id.user_sound_record);
		recordButton.setOnClickListener(new SelectAudioRecordClickListener(this));
		
		// A restored index is set before setupSoundList runs, so its -1 check skips soundId
		// matching and the earlier pick wins.
		if (savedInstanceState != null) {
			selectedIndex = savedInstanceState.getInt("selidx", 0);
		}
		setupSoundList();
		
		// raise the music volume if it is muted
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI); 
		}
		
		// Always true once setupSoundList has run, so a preview starts every time the screen is
		// created, unless the checked option has no file (a recording not made yet).
		if (selectedIndex >=0) {
			playPreview(selectedIndex);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		stopPreview();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("selidx", selectedIndex);
		super.onSaveInstanceState(outState);
	}
	
	private void setupSoundList() {
		// The :record id turns the recording option on; when it is shown, it is added first and is
		// always index 0 in items.
		if (allowedIds == null || allowedIds.contains(":record")) {
			AudioOption recordingSound = new AudioOption(this);
			// The recording option has a null soundId; finish uses that to tell it apart from the
			// system sounds.
			recordingSound.path = uri;
			items.add(recordingSound);

			RadioButton rb = (RadioButton) findViewById(R.id.user_sound_checkbox);
			recordingSound.button = rb;

			if (customizationName != null) {
				rb.setText(rb.getText() + " (" + customizationName + ")");
			}
			rb.setOnCheckedChangeListener(new SelectAudioRecordingCheckListener(this));
			rb.setOnClickListener(new SelectAudioRecordingClickListener(this));
		} else {
			// recording is not among the allowed sounds, hide its options
			findViewById(R.id.user_sound_group).setVisibility(View.GONE);
			findViewById(R.id.user_sound_record_wrapper).setVisibility(View.GONE);
		}
			
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		ViewGroup audiogroup = (ViewGroup) findViewById(R.id.system_sound_group);
		
		ResourceDatabase resourceDatabase = ResourceDatabase.getInstance();
		Collection<Sound> systemSounds = resourceDatabase.getSounds(); 
		
		for (Sound sound : systemSounds) {
			// Filtered sounds keep the order getSounds gives. thisIndex is read before add, so it
			// equals the option's position in items and is what the listeners receive.
			if (allowedIds != null && !allowedIds.contains(sound.getId())) {
				continue;
			}
			
			AudioOption audioOption = new AudioOption(this);
			audioOption.soundId = sound.getId();
			audioOption.durationMs = sound.getDuration();
			audioOption.path = StoragePaths.getSoundDir() + sound.getUri();
			audioOption.silenceRanges = sound.getSilentChannels(); 
			final int thisIndex = items.size();
			items.add(audioOption);

			View view = inflater.inflate(R.layout.select_audio_item, null);
			RadioButton rb = (RadioButton) view.findViewById(R.id.system_sound_radio);
			rb.setText(sound.getName());
			audioOption.button = rb;
			audiogroup.addView(view);
			
			// Only the first match counts, and only when no index was restored. Example: with the
			// recording option shown, a soundId matching the third listed sound gives index 3.
			if (selectedIndex == -1 && sound.getId().equals(soundId)) {
				selectedIndex = thisIndex;
			}
			
			rb.setOnCheckedChangeListener(new SelectAudioCheckListener(this, thisIndex));
			rb.setOnClickListener(new SelectAudioItemClickListener(this, thisIndex));
		}
		
		// With no match and no restore, the fallback is index 0: the recording option when shown,
		// otherwise the first allowed sound.
		if (selectedIndex == -1) {
			selectedIndex = 0;
		}
		
		AudioOption option = items.get(selectedIndex);
		option.button.setChecked(true);
	}
	
	void stopPreview() {
		// Nulling the field after release means onPause, playPreview and repeated calls do nothing
		// when no preview is playing.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	@Override
	public void finish() {
		//set the response intent 
		Intent data = new Intent();
		data.putExtra("customizationId", customizationId);
		// Reads the option at selectedIndex as last set by selectItem. The recording option has no
		// soundId, so it calls no setResult and leaves whatever result was set earlier.
		AudioOption audioOption = items.get(selectedIndex);
		if (audioOption.soundId != null) {
			data.putExtra("soundId", audioOption.soundId);
			if (audioOption.silenceRanges != null) {
				// Silence times are sent as "s-e,..." ranges, and only when the sound has any.
				data.putExtra("silenceTimes", IntRange.formatList(audioOption.silenceRanges).toString());
			}
			data.putExtra("duration", audioOption.durationMs);
			
			setResult(RESULT_OK, data);
		}
		super.finish();
	}
	
	final void startRecording() {
		RadioButton rb = (RadioButton) findViewById(R.id.user_sound_checkbox);
		// Checks the recording option first, then starts the recorder with the path extra; request
		// code 100 is the one matched in onActivityResult.
		rb.setChecked(true);
		Intent recordIntent = new Intent(this, RecordAudioActivity.class);
		recordIntent.putExtra("path", path);
		startActivityForResult(recordIntent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
		switch(requestCode) {
		case 100:
			if (resultCode == RESULT_OK) {
				// On success the recorder's result Intent is passed back with customizationId
				// added. super.finish bypasses this class's finish, so the system-sound result is
				// not built over it.
				data.putExtra("customizationId", customizationId);
				setResult(RESULT_OK, data);
				super.finish();
			}
			break;
		}
	}

	final void selectItem(int index) {
		// Picking the current option returns early; otherwise the old button is unchecked and the
		// new one checked by hand, and the listeners decide about previews.
		if (index == selectedIndex) {
			return;
		}
		AudioOption option = items.get(selectedIndex);
		option.button.setChecked(false);
		selectedIndex = index;
		option = items.get(selectedIndex);
		option.button.setChecked(true);
	}

	final void playPreview(int index) {
		stopPreview();
		
		AudioOption audioOption = items.get(index);
		// An option with no path, such as a recording not yet made, is logged instead of played.
		if (audioOption == null || audioOption.path == null) {
			RemoteLogger.logMessage("Null data to play " + index + ":" + items.size());
		} else {
			Uri uri = Uri.fromFile(new File(audioOption.path));
			// MediaPlayer.create prepares the player and returns null when it cannot open the
			// file, which the branch below logs.
			mediaPlayer = MediaPlayer.create(this, uri);
			
			if (mediaPlayer == null) {
				RemoteLogger.logMessage("MediaPlayer.create returned null for " + index + ":" + audioOption.path);
			} else {
				mediaPlayer.seekTo(0);
				mediaPlayer.start();
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The analytics session is opened here and closed in onStop, so it covers only the time
		// the screen is visible.
		AnalyticsTracker.getInstance().startSession(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		AnalyticsTracker.getInstance().endSession(this);
	}

}
