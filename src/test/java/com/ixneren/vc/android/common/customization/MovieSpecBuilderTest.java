/*
 * Builds a movie from the installed birthday template and checks its frames by sampling a renderer
 * over time: the lip-synced mouth, the blinking eyes, the moving body and balloon, the walk in the
 * second scene, a zoomed head, and an image file that cannot be found. UriRenderer lays out a 400
 * by 300 frame and stands each image or sound in for its resource uri, so every check can compare
 * frames by file name and placement alone. mouthAt picks the single mouth image out of such a
 * frame.
 */
package com.ixneren.vc.android.common.customization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixneren.vc.android.common.actor.AppStart;
import com.ixneren.vc.common.AudioResource;
import com.ixneren.vc.common.AudioSpec;
import com.ixneren.vc.common.ImagePlacement;
import com.ixneren.vc.common.ImageResource;
import com.ixneren.vc.common.ImageSpec;
import com.ixneren.vc.common.MovieRenderer;
import com.ixneren.vc.common.MovieSpec;
import com.ixneren.vc.common.SceneSpec;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MovieSpecBuilderTest {

	/**
	 * Holds only the uri of the image it was made from, which the placement maps use as their key.
	 */
	static class Image implements ImageResource {
		String uri;
	}

	/**
	 * Holds only the uri of the sound it was made from, which audioAt hands back.
	 */
	static class Audio implements AudioResource {
		String uri;
	}

	/** The renderer's images and audio are just their uris. */
	static class UriRenderer extends MovieRenderer {
		/**
		 * The frame is 400 wide and 300 high, the sizes the expected offsets below are scaled by.
		 */
		UriRenderer(MovieSpec movie) {
			super(movie, 400, 300);
			// Preparing in the constructor lets a test query any time straight after building the
			// renderer.
			prepare();
		}

		public AudioResource createAudio(AudioSpec audioSpec) {
			Audio audio = new Audio();
			audio.uri = audioSpec.getResourceUri();
			return audio;
		}

		/**
		 * The desired width is not used, so an image resource carries nothing but its uri.
		 */
		public ImageResource createImage(ImageSpec imageSpec, float desiredWidth) {
			Image image = new Image();
			image.uri = imageSpec.getResourceUri();
			return image;
		}

		/** A copy of each placement by its image uri. */
		Map<String, ImagePlacement> at(int time) {
			Map<String, ImagePlacement> placements = new HashMap<String, ImagePlacement>();
			// Each drawable is cast to ImagePlacement, and its image to Image, so this relies on
			// createImage having made every image.
			for (Object o : getDrawablesAtTime(time)) {
				ImagePlacement p = (ImagePlacement) o;
				// Copies keep a returned map fixed even if the renderer hands back the same
				// placement objects on a later call.
				ImagePlacement copy = new ImagePlacement();
				copy.x = p.x;
				copy.y = p.y;
				copy.rotation = p.rotation;
				copy.rotateCenterX = p.rotateCenterX;
				copy.rotateCenterY = p.rotateCenterY;
				// Two placements of the same image uri share a key, so only the last one kept in
				// the loop survives.
				placements.put(((Image) p.image).uri, copy);
			}
			return placements;
		}

		String audioAt(int time) {
			return ((Audio) getAudioAtTime(time)).uri;
		}
	}

	/**
	 * Returns the one image whose uri starts with "mouth.", or null when the frame has none.
	 */
	static String mouthAt(Map<String, ImagePlacement> placements) {
		String mouth = null;
		for (String uri : placements.keySet()) {
			if (uri.startsWith("mouth.")) {
				// A second mouth image in the same frame fails the test here.
				assertEquals(null, mouth);
				mouth = uri;
			}
		}
		return mouth;
	}

	@Test
	public void anInstalledMovieTalksBlinksAndMovesByItsKeyFrames() {
		Context context = AppStart.start(true);
		String movieId = TemplateInstaller.copyTemplate(context, "template.birthday", "Birthday", true);

		// as EditMovieActivity.applyMovieSpec does
		MovieSpecBuilder builder = new MovieSpecBuilder();
		builder.buildMovie(context, movieId, MovieFiles.loadMovie(context, movieId));
		UriRenderer renderer = new UriRenderer(builder.getMovieSpec());
		// Five seconds in all: scene 1 is sampled up to 2500 ms and scene 2 from 3000 ms to 4600
		// ms.
		assertEquals(5000, renderer.getDuration());

		// scene 1: the recorded greeting, lip synced: closed while silent, the chosen smile at the
		// end, changing shapes while talking, and the head wobbles only then
		assertEquals(movieId + "/template.birthday.voice.wav", renderer.audioAt(100));
		Map<String, ImagePlacement> silent = renderer.at(0);
		assertEquals("mouth.red.flat.png", mouthAt(silent));
		// An exact zero is expected, since the head is not turned while silent.
		assertEquals(0f, silent.get("head.round.png").rotation, 0f);
		assertEquals("mouth.red.smile.png", mouthAt(renderer.at(2500)));
		Set<String> mouths = new HashSet<String>();
		boolean wobbles = false;
		// Ten samples, at 500, 700 and on up to 2300 ms, all inside the talking part of the
		// greeting.
		for (int t = 500; t < 2400; t += 200) {
			Map<String, ImagePlacement> talking = renderer.at(t);
			mouths.add(mouthAt(talking));
			// The flag is OR-ed in, so one turned sample anywhere in the loop is enough.
			wobbles |= talking.get("head.round.png").rotation != 0f;
			// the hat stays on the head
			assertEquals(silent.get("headthing.hat.front.png").y - silent.get("head.round.png").y,
					talking.get("headthing.hat.front.png").y - talking.get("head.round.png").y, 0.01f);
		}
		// The set is printed if this fails, and at least two different mouth shapes must have
		// appeared.
		assertTrue(mouths.toString(), mouths.size() > 1);
		assertTrue(wobbles);

		// blinks: open at first, then half shut and shut for 60 ms each
		Set<String> eyes = new HashSet<String>();
		// Sampling every 20 ms over 3 seconds gives 150 frames, and a 60 ms phase spans three of
		// them, so no blink shape can fall between samples.
		for (int t = 0; t < 3000; t += 20) {
			for (String uri : renderer.at(t).keySet()) {
				if (uri.startsWith("eyes.")) {
					eyes.add(uri);
				}
			}
		}
		// Exactly three eye images over all frames: the open one plus the two shut shapes.
		assertEquals(3, eyes.size());
		assertTrue(renderer.at(0).containsKey("eyes.brown.open.png"));

		// the body opens its arms from 1000 to 1999 ms, the balloon rises and turns, and pops at 1500 ms
		assertTrue(renderer.at(500).containsKey("body.suit.front.png"));
		assertTrue(renderer.at(1500).containsKey("body.suit.open.png"));
		assertTrue(renderer.at(2500).containsKey("body.suit.front.png"));
		ImagePlacement balloon = renderer.at(0).get("thing.balloon.png");
		ImagePlacement turning = renderer.at(750).get("thing.balloon.png");
		ImagePlacement popped = renderer.at(1500).get("thing.balloon.popped.png");
		// 5 degrees at 750 ms and 10 at 1500 ms fit a steady turn starting from 0 at 0 ms.
		assertEquals(5f, turning.rotation, 0.01f);
		assertEquals(10f, popped.rotation, 0.01f);
		// the balloon has no width of its own: it turns about a point found from its natural width
		assertEquals(0.08f * 0.5f * 400 * 1.2f, popped.rotateCenterX, 0.01f);
		// The popped balloon is still shown at 2000 ms, after the pop.
		assertTrue(renderer.at(2000).containsKey("thing.balloon.popped.png"));
		// -0.05 times 300 times 1.2 gives -18, so the balloon has moved 18 pixels up the frame by
		// the pop.
		assertEquals(-0.05f * 300 * 1.2f, popped.y - balloon.y, 0.01f);

		// scene 2: a named sound, no lip sync but the actor's set smile; Tom walks in from the left
		assertEquals("sound.hum.wav", renderer.audioAt(3100));
		Map<String, ImagePlacement> start = renderer.at(3000);
		Map<String, ImagePlacement> end = renderer.at(4600);
		assertEquals("mouth.red.smile.png", mouthAt(start));
		assertEquals("mouth.red.smile.png", mouthAt(end));
		// 0.3 of the 400-pixel width is a move of 120 pixels to the right between 3000 and 4600
		// ms.
		assertEquals(0.3f * 400, end.get("body.suit.front.png").x - start.get("body.suit.front.png").x, 0.01f);
		Map<String, ImagePlacement> step = renderer.at(3250);
		// With a 0.5 tolerance, the body's height at 3250 ms must differ from its start by more
		// than half a pixel, a step in the walk.
		assertNotEquals(start.get("body.suit.front.png").y, step.get("body.suit.front.png").y, 0.5f);
		// A raw Map array holds the three frames; the head must keep the same x offset from the
		// body in each.
		for (Map<String, ImagePlacement> frame : new Map[] {start, step, end}) {
			assertEquals(start.get("head.round.png").x - start.get("body.suit.front.png").x,
					frame.get("head.round.png").x - frame.get("body.suit.front.png").x, 0.01f);
		}
	}

	@Test
	public void aZoomedSceneCentresOnTheActorsHead() {
		Context context = AppStart.start(true);
		String movieId = TemplateInstaller.copyTemplate(context, "template.birthday", "Birthday", true);
		Movie movie = MovieFiles.loadMovie(context, movieId);
		Scene scene = movie.findSceneByCustId("birthday.scene1");
		// Doubles the zoom of the scene on the actor it already zooms to.
		scene.setZoom(scene.getZoomActorId(), 2f);
		MovieSpecBuilder builder = new MovieSpecBuilder();
		builder.buildMovie(context, movieId, movie);
		ImagePlacement head = new UriRenderer(builder.getMovieSpec()).at(0).get("head.round.png");
		// the point halfway between the head's top and its turning centre sits mid-frame
		assertEquals(150f, head.y + head.rotateCenterY / 2, 0.5f);
	}

	@Test
	public void anImageFileThatIsMissingIsLeftOutOfTheFrame() {
		Context context = AppStart.start(true);
		// Built by hand with one image of a file that the template does not ship, showing for all
		// of its 1000 ms.
		MovieSpec movie = new MovieSpec("Birthday", "template.birthday");
		SceneSpec scene = new SceneSpec(1000);
		scene.addImage(new ImageSpec("thing.missing.png", 0.5f, 0, 1000));
		movie.addScene(scene);
		// The Android renderer takes a context and loads real image files, unlike UriRenderer, and
		// leaves out the image it cannot load, giving zero drawables.
		assertEquals(0, new com.ixneren.vc.android.common.MovieRenderer(context, movie, 400, 300).getDrawablesAtTime(0).size());
	}
}
