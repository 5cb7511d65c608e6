/*
 * Exercises PlayerView on the birthday card built from the bundled pack. A tap in the movie area
 * starts playback, a second tap pauses, stopMovie stops, and a press and release on the slider
 * seeks. ShadowMediaPlayer reports every source as 5000 ms long and collects each created player,
 * so the first one can be checked as the voice. Private time and slider fields are read through
 * reflection, since the view exposes only its movie rectangle.
 */
package com.ixneren.vc.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.MotionEvent;

import com.ixneren.vc.android.common.actor.DbExtensionInstaller;
import com.ixneren.vc.android.common.actor.StoragePaths;
import com.ixneren.vc.android.common.customization.MovieFiles;
import com.ixneren.vc.android.common.customization.MovieSpecBuilder;
import com.ixneren.vc.android.common.customization.TemplateInstaller;
import com.ixneren.vc.cards.R;
import com.ixneren.vc.common.MovieSpec;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerViewTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final PlayerView view = new PlayerView(app);
	private final Bitmap frame = Bitmap.createBitmap(400, 340, Bitmap.Config.ARGB_8888);
	private final Canvas canvas = new Canvas(frame);

	/** Installs the bundled content pack and builds the birthday card as EditMovieActivity does. */
	static MovieSpec buildBirthdayMovie(Application app) {
		StoragePaths.init(app.getExternalFilesDir(null));
		StoragePaths.resetTempDir();
		DbExtensionInstaller.installApkExtension(app, null);
		// The copy gets its own movie id, and that id, not the template id, is what MovieFiles
		// loads and the builder turns into a MovieSpec.
		String movieId = TemplateInstaller.copyTemplate(app, "template.birthday", "Birthday", true);
		MovieSpecBuilder builder = new MovieSpecBuilder();
		builder.buildMovie(app, movieId, MovieFiles.loadMovie(app, movieId));
		return builder.getMovieSpec();
	}

	/**
	 * Reads a private int of PlayerView by name; a renamed field fails with NoSuchFieldException.
	 */
	private int field(String name) throws Exception {
		Field field = PlayerView.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.getInt(view);
	}

	private void touch(int action, float x, float y) {
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void playsPausesStopsAndSeeks() throws Exception {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every source reports a 5000 ms duration and no preparation delay, so playback can start
		// at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		view.setTimeHandleResourceId(R.drawable.time_handle);
		view.setMovieSpec(buildBirthdayMovie(app));
		// The view is laid out at the frame bitmap's 400x340 size, so each draw fills the same
		// bitmap.
		view.layout(0, 0, 400, 340);
		view.draw(canvas);
		assertEquals(0, field("playTime"));
		// A pixel just inside the movie area's top-left corner at time 0 is kept for comparison
		// after seeking.
		int park = frame.getPixel(view.getMovieRect().left + 5, view.getMovieRect().top + 5);
		assertEquals(255, Color.alpha(park));

		float x = view.getMovieRect().centerX();
		touch(MotionEvent.ACTION_DOWN, x, view.getMovieRect().centerY());
		Thread.sleep(300);
		view.draw(canvas);
		int played = field("playTime");
		// After a 300 ms pause, playTime must be at least 300 and well short of the 5000 ms
		// length.
		assertTrue(played >= 300 && played < 3000);
		MediaPlayer voice = players.get(0);
		assertTrue(voice.isPlaying());

		// A second tap at the same point pauses; after a further 100 ms, playTime must not have
		// moved.
		touch(MotionEvent.ACTION_DOWN, x, view.getMovieRect().centerY());
		view.stopMovie();
		Thread.sleep(100);
		view.draw(canvas);
		assertEquals(played, field("playTime"));
		assertFalse(voice.isPlaying());

		int handleOffset = field("handleOffset");
		// Three quarters along the slider, starting at left plus handleOffset. With a 5000 ms
		// movie this seeks to 3750 ms, allowed 200 ms either way.
		int sliderX = view.getMovieRect().left + handleOffset + field("sliderLength") * 3 / 4;
		touch(MotionEvent.ACTION_DOWN, sliderX, view.getMovieRect().bottom);
		view.draw(canvas);
		touch(MotionEvent.ACTION_UP, sliderX, view.getMovieRect().bottom);
		Thread.sleep(100);
		view.draw(canvas);
		assertEquals(3750, field("playTime"), 200);
		// The frame drawn after the seek differs, at the kept pixel, from the one at time 0.
		assertNotEquals(park, frame.getPixel(view.getMovieRect().left + 5, view.getMovieRect().top + 5));
	}
}
