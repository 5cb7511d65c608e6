/*
 * Checks how movies are made from templates and kept on disk, using the pack installed by
 * AppStart. The first test copies the birthday template and follows its customized actor. The
 * movie refers to a new actor id whose record copies Tom's head, body and name, and both survive a
 * simulated restart. The second test saves an edited movie and checks the record's duration and a
 * byte-identical save under another id. It then checks a thumbnail round trip, a rename with
 * XML-special characters, and deletion of both folder and record.
 */
package com.ixneren.vc.android.common.customization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.ixneren.common.FileUtils;
import com.ixneren.vc.android.common.actor.Actor;
import com.ixneren.vc.android.common.actor.AppStart;
import com.ixneren.vc.android.common.actor.ResourceDatabase;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MovieFilesTest {

	@Test
	public void aTemplateBecomesANewMovieWithItsOwnCopyOfTheCustomizedActor() {
		Context context = AppStart.start(true);
		ResourceDatabase db = ResourceDatabase.getInstance();

		// as TemplateDetailsActivity.createMovie does
		String movieId = TemplateInstaller.copyTemplate(context, "template.birthday", "Birthday", true);

		// The full name is needed because this package has its own Movie, the scene model that
		// MovieFiles.loadMovie returns.
		com.ixneren.vc.android.common.actor.Movie record = db.getMovie(movieId);
		assertEquals("Birthday", record.getName());
		assertTrue(record.isTemp());
		assertEquals("template.birthday", record.getTemplateId());
		// Durations are kept as minutes:seconds text; the birthday copy gives 0:05.
		assertEquals("0:05", record.getDuration());
		assertTrue(new File(MovieFiles.getMovieDirPath(movieId) + "template.birthday.voice.wav").isFile());

		Movie movie = MovieFiles.loadMovie(context, movieId);
		assertEquals(2, movie.getSceneCount());
		// The track id birthday.singer is looked up, and its name is the id of a copied actor, not
		// actor.tom.
		String singer = movie.findActorById("birthday.singer").getName();
		assertNotEquals("actor.tom", singer);
		assertEquals(singer, movie.getScene(1).findTrack("birthday.singer").getName());
		// Scene 0's zoom refers to the same copy, so every reference to the actor points at the
		// new id.
		assertEquals(singer, movie.getScene(0).getZoomActorId());
		Actor copy = db.getActor(singer);
		assertEquals("head.round", copy.getHeadId());
		assertEquals("body.suit", copy.getBodyId());
		assertEquals("Tom", copy.getName());

		// the copied actor and the new movie outlive the process
		AppStart.start(false);
		assertEquals("Birthday", ResourceDatabase.getInstance().getMovie(movieId).getName());
		assertEquals("head.round", ResourceDatabase.getInstance().getActor(singer).getHeadId());
	}

	@Test
	public void aMovieIsSavedLoadedRenamedAndDeleted() throws Exception {
		Context context = AppStart.start(true);
		String movieId = TemplateInstaller.copyTemplate(context, "template.thanks", "Thanks", true);

		Movie movie = MovieFiles.loadMovie(context, movieId);
		// Setting scene 1 to 3500 ms brings the total to 6000 ms, which the record shows as 0:06.
		movie.getScene(1).setDurationMs(3500);
		MovieFiles.saveMovie(context, movieId, movie);
		assertEquals("0:06", ResourceDatabase.getInstance().getMovie(movieId).getDuration());

		Movie loaded = MovieFiles.loadMovie(context, movieId);
		assertEquals(6000, loaded.getTotalDuration());
		// The second track of scene 1 is Tom's, and its first effect is a Move with x 0.3.
		Track tom = (Track) loaded.getScene(1).getTracks().get(1);
		assertEquals("actor.tom", tom.getName());
		assertEquals(0.3f, ((Move) tom.getEffects().get(0)).x, 0f);
		assertEquals("sound.beep", loaded.getScene(1).getSoundId());
		// what is loaded saves back to the same file
		MovieFiles.saveMovie(context, "again", loaded);
		assertEquals(FileUtils.readFileToString(MovieFiles.getMovieXmlPath(movieId)),
				FileUtils.readFileToString(MovieFiles.getMovieXmlPath("again")));

		Bitmap thumbnail = Bitmap.createBitmap(28, 21, Bitmap.Config.ARGB_8888);
		// An odd colour plus one blue pixel let sameAs detect any change to the saved PNG.
		thumbnail.eraseColor(Color.rgb(200, 40, 90));
		thumbnail.setPixel(3, 4, Color.BLUE);
		MovieFiles.saveThumbnail(context, movieId, thumbnail);
		assertTrue(thumbnail.sameAs(BitmapFactory.decodeStream(new FileInputStream(MovieFiles.getThumbnailPath(movieId)))));

		// as EditMovieActivity.renameMovie does
		com.ixneren.vc.android.common.actor.Movie record = ResourceDatabase.getInstance().getMovie(movieId);
		// The ampersand, quotes and angle brackets must survive being written and read back across
		// a restart.
		record.setName("Tom & Anna's \"card\" <1>");
		record.markModified();
		// The library is signed again after the change; ResourceDatabaseTest shows an unsigned
		// change on disk being dropped at the next start.
		ResourceDatabase.getInstance().saveSignature(context);
		AppStart.start(false);
		assertEquals("Tom & Anna's \"card\" <1>", ResourceDatabase.getInstance().getMovie(movieId).getName());

		MovieFiles.deleteMovie(context, movieId);
		// Deleting removes both the folder and the record. The record stays gone after a restart,
		// while the two templates remain.
		assertFalse(new File(MovieFiles.getMovieDirPath(movieId)).exists());
		assertNull(ResourceDatabase.getInstance().getMovie(movieId));
		AppStart.start(false);
		assertNull(ResourceDatabase.getInstance().getMovie(movieId));
		assertEquals(2, ResourceDatabase.getInstance().getTemplates().size());
	}
}
