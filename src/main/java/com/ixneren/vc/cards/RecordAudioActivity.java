/*
 * Configures the shared audio recording screen for this app. The constructor fills a
 * RecordAudioLayout with layouts, strings, countdown images, pitch bar resources and editor icons,
 * and onCreate passes it to the base class's setupUi after app initialisation. The class shares
 * its simple name with its superclass, so the superclass has to be written fully qualified.
 */
package com.ixneren.vc.cards;

import android.os.Bundle;

import com.ixneren.vc.android.common.RecordAudioLayout;

public class RecordAudioActivity extends
		com.ixneren.vc.android.common.RecordAudioActivity {

	RecordAudioLayout config = new RecordAudioLayout();

	public RecordAudioActivity() {
		config.mainTitle = R.string.title_record_audio;
		config.mainLayout = R.layout.record_audio;
		config.countdownLayout = R.layout.record_time_counter;
		config.getReadyText = R.string.get_ready;
		config.recordingText = R.string.recording;
		config.stopText = R.string.stop;
		config.timeCounterTextView = R.id.time_counter;
		config.countdown1 = R.drawable.cd_1;
		config.countdown2 = R.drawable.cd_2;
		config.countdown3 = R.drawable.cd_3;
		config.makeItSoundLikeTitle = R.id.make_it_sound_like;
		config.pitchBar = R.id.pitch_bar;
		config.pitchBarImage = R.drawable.pitch_strip;
		config.doneIcon = EditorTools.done;
		config.playIcon = EditorTools.play;
		config.recordIcon = EditorTools.record;
		config.titleBarConfig = new CardsTitleBarConfig();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppInitializer.initializeFromActivity(this);
		super.setupUi(config, savedInstanceState);
	}

}
