/*
 * Checks that the recording screen, restored with a kept recording and the DOG pitch, writes a
 * voiced clip into the movie folder when done is selected. It returns the clip's uri, duration and
 * silence times. A second run shows the screen cancels when the clip can't be written. The raw
 * recording is prepared in the temp folder as record.tmp before each activity is built, and the
 * saved state given to create and postCreate marks it as present.
 */
package com.ixneren.vc.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.IntPoint;
import com.ixneren.common.android.ViewIds;
import com.ixneren.common.android.audio.AudioUtil;
import com.ixneren.vc.android.common.actor.StoragePaths;
import com.ixneren.vc.cards.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordAudioActivityTest {
	/** Configured the way the app's recording screen configures it. */
	public static class Recorder extends RecordAudioActivity {
		/**
		 * Kept as a field so the test can select the very IntPoint given to the layout.
		 */
		final IntPoint doneIcon = new IntPoint(R.drawable.is_ok, R.string.done);

		@Override
		public void onCreate(Bundle savedInstanceState) {
			RecordAudioLayout layout = new RecordAudioLayout();
			layout.mainTitle = R.string.title_record_audio;
			layout.mainLayout = R.layout.record_audio;
			layout.countdownLayout = R.layout.record_time_counter;
			layout.getReadyText = R.string.get_ready;
			layout.recordingText = R.string.recording;
			layout.stopText = R.string.stop;
			layout.timeCounterTextView = R.id.time_counter;
			layout.countdown1 = R.drawable.cd_1;
			layout.countdown2 = R.drawable.cd_2;
			layout.countdown3 = R.drawable.cd_3;
			layout.makeItSoundLikeTitle = R.id.make_it_sound_like;
			layout.pitchBar = R.id.pitch_bar;
			layout.pitchBarImage = R.drawable.pitch_strip;
			layout.doneIcon = doneIcon;
			layout.playIcon = new IntPoint(R.drawable.is_play, R.string.play);
			layout.recordIcon = new IntPoint(R.drawable.is_record, R.string.record);
			layout.titleBarConfig = new ViewIds(R.id.titlebar_back, R.id.titlebar_right, R.id.titlebar_title, R.id.titlebar_progress, R.id.icons_strip);
			setupUi(layout, savedInstanceState);
		}
	}

	/** A kept recording: one second of silence, then one second of a loud square wave, voiced as a dog. */
	private static Recorder recorder(String movieDir) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		int rate = AudioUtil.getSampleRate();
		// DataOutputStream writes each sample as a big-endian 16-bit short. The first rate samples
		// are zero; the next rate samples alternate between +20000 and -20000 every 10 samples, a
		// square wave with a 20-sample period.
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(StoragePaths.getTempDir() + "record.tmp"))) {
			for (int i = 0; i < 2 * rate; i++) {
				out.writeShort(i < rate ? 0 : (i % 20 < 10 ? 20000 : -20000));
			}
		}
		// The same bundle goes to create and postCreate, so both see that a recording exists and
		// that the DOG voice is chosen.
		Bundle saved = new Bundle();
		saved.putBoolean("hasrec", true);
		saved.putString("pitch", "DOG");
		Intent intent = new Intent(app, Recorder.class).putExtra("path", movieDir);
		// The lifecycle is stepped explicitly rather than through setup, because create and
		// postCreate must receive the saved bundle.
		return Robolectric.buildActivity(Recorder.class, intent).create(saved).start().postCreate(saved).resume().get();
	}

	@Test
	public void returnsTheDogVoicedClipWithItsSilenceScaledToItsSpeed() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StoragePaths.init(app.getExternalFilesDir(null));
		StoragePaths.resetTempDir();
		AnalyticsFactory.setAnalytics(new AnalyticsTracker());
		String movieDir = StoragePaths.createTempDir() + "/";
		Recorder recorder = recorder(movieDir);

		recorder.onPointSelected(recorder.doneIcon);

		Intent result = shadowOf(recorder).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
		assertTrue(new File(movieDir + result.getStringExtra("uri")).length() > 44);
		// Two seconds of input come back as 1600 ms, and the first second of silence as 0-800:
		// both are scaled by the same factor, 0.8.
		assertEquals(1600, result.getIntExtra("duration", 0));
		assertEquals("0-800", result.getStringExtra("silenceTimes"));

		// a clip that cannot be written (its movie folder is gone) is not reported as done
		recorder = recorder(movieDir + "gone/");
		recorder.onPointSelected(recorder.doneIcon);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(recorder).getResultCode());
	}
}
