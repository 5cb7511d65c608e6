package com.ixneren.vc.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.ixneren.common.IntRange;
import com.ixneren.common.FileUtils;
import com.ixneren.common.android.ImageBarView;
import com.ixneren.common.android.audio.AudioUtil;
import com.ixneren.vc.android.common.actor.AppStart;
import com.ixneren.vc.android.common.customization.Scene;
import com.ixneren.vc.android.common.customization.MovieFiles;
import com.ixneren.vc.android.common.customization.MovieSpecBuilder;
import com.ixneren.vc.android.common.customization.TemplateInstaller;
import com.ixneren.vc.common.ImageSpec;
import com.ixneren.vc.common.SceneSpec;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Sound picker tests. Each result goes back through the editor and the saved movie is checked, not
 * just the picker's own state.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectAudioActivityTest {
	Context app;
	String movieId;
	ActivityController<EditMovieActivity> editor;
	Intent picker;

	/**
	 * ShadowAudioRecord's source is static, so one test's microphone would otherwise reach the
	 * next.
	 */
	@After
	public void clearSource() {
		ShadowAudioRecord.clearSource();
	}

	/**
	 * The pack installed as the app installs it, a new movie from the template, and the sound
	 * option (the item at option) chosen from the editor's customize menu.
	 */
	ActivityController<SelectAudioActivity> openSelectAudio(String template, int option) {
		app = AppStart.start(true);
		// Robolectric's media player knows no file by itself: each preview lasts a second
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		movieId = TemplateInstaller.copyTemplate(app, template, "Card", true);
		editor = Robolectric.buildActivity(EditMovieActivity.class, new Intent(app, EditMovieActivity.class).putExtra("mid", movieId)).setup();
		return reopen(option);
	}

	ActivityController<SelectAudioActivity> reopen(int option) {
		editor.get().playerView.enterEditMode();
		editor.get().onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
		// Runs the menu click's posted work so the picker start is on record before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult started = shadowOf(editor.get()).getNextStartedActivityForResult();
		assertEquals(101, started.requestCode);
		// Kept because receiveResult finds the request, and so code 101, by this very intent.
		picker = started.intent;
		return Robolectric.buildActivity(SelectAudioActivity.class, picker).setup();
	}

	/** The picker's result goes back to the editor, which saves the movie when it pauses. */
	Scene handBack(SelectAudioActivity select) {
		// Only a finishing picker has set the result read below.
		assertTrue(select.isFinishing());
		shadowOf(editor.get()).receiveResult(picker, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		// Resume keeps the editor live, so reopen can open the menu again.
		editor.pause().resume();
		return MovieFiles.loadMovie(app, movieId).getScene(0);
	}

	/**
	 * The index follows the library's order, Beep then Hum.
	 */
	static RadioButton sound(SelectAudioActivity select, int index) {
		ViewGroup sounds = (ViewGroup) select.findViewById(R.id.system_sound_group);
		return (RadioButton) sounds.getChildAt(index).findViewById(R.id.system_sound_radio);
	}

	@Test
	public void choosesALibrarySoundWithItsSilence() {
		SelectAudioActivity select = openSelectAudio("template.birthday", 1).get();
		// the greeting the template recorded, then every sound of the library
		RadioButton recording = (RadioButton) select.findViewById(R.id.user_sound_checkbox);
		assertEquals("My own recording (Greeting)", recording.getText().toString());
		assertTrue(recording.isChecked());
		assertEquals(2, ((ViewGroup) select.findViewById(R.id.system_sound_group)).getChildCount());
		assertEquals("Beep", sound(select, 0).getText().toString());
		assertEquals("Hum", sound(select, 1).getText().toString());

		// the greeting's preview gives way to the hum's, and its player is released
		MediaPlayer greeting = select.mediaPlayer;
		sound(select, 1).performClick();
		assertFalse(recording.isChecked());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(greeting).getState());
		select.findViewById(R.id.titlebar_back).performClick();
		Scene scene = handBack(select);
		assertEquals("sound.hum", scene.getSoundId());
		assertNull(scene.getAudioUri());
		// Length and silence come from the hum, not the greeting recording.
		assertEquals(2000, scene.getDurationMs());
		assertEquals("0-499,1500-1999", IntRange.formatList(scene.getSilenceRanges()).toString());
		// The template's voice file is removed once the scene no longer uses it.
		assertFalse(new File(MovieFiles.getMovieDirPath(movieId) + "template.birthday.voice.wav").exists());

		// opened again, Hum is checked and the recording option has no recording to play, even
		// when chosen and the screen turns; leaving it so keeps the movie's sound
		ActivityController<SelectAudioActivity> again = reopen(1);
		assertTrue(sound(again.get(), 1).isChecked());
		again.get().findViewById(R.id.user_sound_checkbox).performClick();
		// Recreation checks that the unsaved choice survives a turn of the screen.
		again.recreate();
		select = again.get();
		assertTrue(((RadioButton) select.findViewById(R.id.user_sound_checkbox)).isChecked());
		select.findViewById(R.id.titlebar_back).performClick();
		// Cancelled, so the editor keeps the sound it had.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
		assertEquals("sound.hum", handBack(select).getSoundId());
	}

	@Test
	public void choosingTheSoundTheSceneAlreadyHasKeepsItsRecording() throws Exception {
		openSelectAudio("template.birthday", 1);
		// a movie whose greeting names the hum as well as its recording
		String def = MovieFiles.getMovieDirPath(movieId) + "def.xml";
		// String.replace adds the hum before every aud-uri attribute in the file.
		Files.write(Paths.get(def), FileUtils.readFileToString(def).replace("aud-uri=", "sound-id=\"sound.hum\" aud-uri=").getBytes("UTF-8"));
		// A fresh editor, so the edited def.xml is the one loaded.
		editor = Robolectric.buildActivity(EditMovieActivity.class, new Intent(app, EditMovieActivity.class).putExtra("mid", movieId)).setup();
		SelectAudioActivity select = reopen(1).get();
		assertTrue(sound(select, 1).isChecked());
		select.findViewById(R.id.titlebar_back).performClick();
		// Choosing the sound already set is no change, so the recording stays.
		assertEquals("template.birthday.voice.wav", handBack(select).getAudioUri());
		assertTrue(new File(MovieFiles.getMovieDirPath(movieId) + "template.birthday.voice.wav").exists());
	}

	@Test
	public void aTemplateThatOffersItsOwnSoundsHidesTheRecording() {
		SelectAudioActivity select = openSelectAudio("template.thanks", 0).get();
		assertEquals(View.GONE, select.findViewById(R.id.user_sound_group).getVisibility());
		assertEquals(View.GONE, select.findViewById(R.id.user_sound_record_wrapper).getVisibility());
		// the movie's beep is checked
		assertTrue(sound(select, 0).isChecked());
		sound(select, 1).performClick();
		select.findViewById(R.id.titlebar_back).performClick();
		assertEquals("sound.hum", handBack(select).getSoundId());
	}

	/**
	 * The microphone hears nothing until it is opened, then a second of silence and two of a tone,
	 * then nothing.
	 */
	static class Microphone implements ShadowAudioRecord.AudioRecordSource {
		/**
		 * Three seconds of samples. At 11025 Hz that is 33075, the first 11025 of them zero.
		 */
		final int total = 3 * AudioUtil.getSampleRate();
		/**
		 * Volatile: the recording thread reads while the test thread sets open and polls heard.
		 */
		volatile boolean open;
		volatile int heard;

		@Override
		public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
			// Returns 0 rather than blocking, so the recording thread can still be stopped.
			if (!open || heard == total) {
				// a read waits for the next buffer, 160 samples at 11025 Hz
				pause(15);
				return 0;
			}
			// Capped so heard stops at total, which the test's wait loop relies on.
			int count = Math.min(size, total - heard);
			for (int i = 0; i < count; i++, heard++) {
				// The first third is silence, then a 440 Hz tone at amplitude 8000, well inside
				// the short range.
				data[offset + i] = heard < total / 3 ? 0 : (short) (8000 * Math.sin(heard * 2 * Math.PI * 440 / AudioUtil.getSampleRate()));
			}
			return count;
		}
	}

	/** Opens the recorder from the picker's record button, as the app does (request 100). */
	IntentForResult record(SelectAudioActivity select) {
		select.findViewById(R.id.user_sound_record).performClick();
		IntentForResult started = shadowOf(select).getNextStartedActivityForResult();
		assertEquals(RecordAudioActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(100, started.requestCode);
		return started;
	}

	/** The record dialog's counter ends its three second countdown and starts the recorder. */
	static void countDown(AlertDialog dialog) {
		pause(3000);
		// Robolectric draws nothing by itself. The counter sees that its time has passed only when
		// drawn by hand.
		dialog.findViewById(R.id.time_counter).draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
	}

	/** Real time: the counter and the recording thread keep the wall clock. */
	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// An interrupted sleep fails the test rather than cutting a wait short.
			throw new AssertionError(e);
		}
	}

	/**
	 * The positive button stops. Idling delivers what the stop posts.
	 */
	static void stop(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void recordsADogVoiceAndTheMouthFollowsItsSilence() {
		Microphone microphone = new Microphone();
		ShadowAudioRecord.setSource(microphone);
		SelectAudioActivity select = openSelectAudio("template.birthday", 1).get();
		IntentForResult started = record(select);
		RecordAudioActivity recorder = Robolectric.buildActivity(RecordAudioActivity.class, started.intent).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		countDown(dialog);
		// The title shows the recorder has started before the microphone gives sound, so all three
		// seconds are captured.
		assertEquals("Recording… speak now", shadowOf(dialog).getTitle().toString());
		microphone.open = true;
		while (microphone.heard < microphone.total) {
			pause(10);
		}
		// Lets the recording thread make its last reads before the stop.
		pause(100);
		stop(dialog);

		// the dog, the third part of the pitch bar, plays it back and goes to the movie 0.8 times as long
		ImageBarView pitchBar = (ImageBarView) recorder.findViewById(R.id.pitch_bar);
		assertTrue(pitchBar.isEnabled());
		// The middle of the third of five equal parts, clear of both borders, selects index 2.
		float x = pitchBar.getWidth() * 2.5f / 5;
		long t = SystemClock.uptimeMillis();
		pitchBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
		pitchBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 1, 0));
		assertEquals(2, pitchBar.getSelection());
		recorder.onPointSelected(EditorTools.done);

		shadowOf(select).receiveResult(started.intent, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
		Scene scene = handBack(select);
		assertNull(scene.getSoundId());
		File wav = new File(MovieFiles.getMovieDirPath(movieId) + scene.getAudioUri());
		// A 44-byte WAV header plus 2 bytes per sample. At 0.8, 33075 samples become 26460, so
		// 52964 bytes.
		assertEquals(44 + 2 * (microphone.total * 4 / 5), wav.length());
		// 3000 ms × 0.8 = 2400 ms. The second of silence becomes 0-800 below.
		assertEquals(2400, scene.getDurationMs());
		assertEquals("0-800", IntRange.formatList(scene.getSilenceRanges()).toString());
		assertFalse(new File(MovieFiles.getMovieDirPath(movieId) + "template.birthday.voice.wav").exists());

		// as the editor builds the movie: the mouth is shut in the silence and talks after it
		MovieSpecBuilder builder = new MovieSpecBuilder();
		builder.buildMovie(app, movieId, MovieFiles.loadMovie(app, movieId));
		SceneSpec spec = (SceneSpec) builder.getMovieSpec().getScenes().get(0);
		// The audio URI is stored relative to the movie and resolved under the movie id.
		assertEquals(movieId + "/" + scene.getAudioUri(), spec.getAudio().getResourceUri());
		List<String> mouths = new ArrayList<String>();
		for (Object image : spec.getImages()) {
			String uri = ((ImageSpec) image).getResourceUri();
			if (uri.startsWith("mouth.")) {
				mouths.add(uri);
			}
		}
		// one mouth per 200 ms: shut up to 800 ms, then shapes picked at random (all shut once in 7^8)
		assertEquals(2400 / 200 + 1, mouths.size());
		// The entries at 0, 200, 400 and 600 ms fall inside the 0-800 silence.
		assertEquals(Collections.nCopies(4, "mouth.red.flat.png"), mouths.subList(0, 4));
		assertNotEquals(Collections.nCopies(8, "mouth.red.flat.png"), mouths.subList(4, 12));
	}

	@Test
	public void anEmptyRecordingOrARefusedMicrophoneChangesNothing() throws Exception {
		// Every read fails, as a refused microphone does. The 1 ms pause keeps the recording
		// thread from spinning.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				pause(1);
				return AudioRecord.ERROR_INVALID_OPERATION;
			}
		});
		SelectAudioActivity select = openSelectAudio("template.birthday", 1).get();
		// Taken before recording, to show at the end that def.xml is unchanged byte for byte.
		String movie = FileUtils.readFileToString(MovieFiles.getMovieDirPath(movieId) + "def.xml");
		IntentForResult started = record(select);
		RecordAudioActivity recorder = Robolectric.buildActivity(RecordAudioActivity.class, started.intent).setup().get();
		ImageBarView pitchBar = (ImageBarView) recorder.findViewById(R.id.pitch_bar);

		// stopped before the countdown ends, nothing is recorded
		stop(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(pitchBar.isEnabled());
		// recorded while the microphone refuses to give anything
		recorder.onPointSelected(EditorTools.record);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		countDown(dialog);
		assertEquals("Recording… speak now", shadowOf(dialog).getTitle().toString());
		pause(200);
		stop(dialog);
		assertFalse(pitchBar.isEnabled());

		// With nothing recorded, done cancels.
		recorder.onPointSelected(EditorTools.done);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(recorder).getResultCode());
		shadowOf(select).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		// A cancelled recording leaves the picker open.
		assertFalse(select.isFinishing());
		select.findViewById(R.id.titlebar_back).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
		handBack(select);
		assertEquals(movie, FileUtils.readFileToString(MovieFiles.getMovieDirPath(movieId) + "def.xml"));
		// Nothing new is left in the movie folder and the template's voice file stays.
		assertEquals(Arrays.asList(".nomedia", "def.xml", "template.birthday.voice.wav"), sortedFiles());
	}

	List<String> sortedFiles() {
		List<String> files = Arrays.asList(new File(MovieFiles.getMovieDirPath(movieId)).list());
		// Sorted because File.list gives no order.
		Collections.sort(files);
		return files;
	}
}
