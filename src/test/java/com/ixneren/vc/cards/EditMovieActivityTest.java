/*
 * Drives EditMovieActivity on a movie copied from the bundled birthday template. Each test enters
 * edit mode by tapping the view and taps the cards it lays out. It runs the picker activities the
 * editor starts and passes their results back through receiveResult, then checks the movie, the
 * resource database and the files written. setUp starts from a new process, installs the bundled
 * pack and copies the template, so every test gets its own new movie. Reflection reads the view's
 * private card list and the activity's movie. The last test closes the editor, starts a new
 * process and reopens it to check the changes were saved.
 */
package com.ixneren.vc.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.ixneren.common.android.IntPoint;
import com.ixneren.vc.android.common.actor.Actor;
import com.ixneren.vc.android.common.actor.AppStart;
import com.ixneren.vc.android.common.actor.DbExtensionInstaller;
import com.ixneren.vc.android.common.actor.ResourceDatabase;
import com.ixneren.vc.android.common.actor.StoragePaths;
import com.ixneren.vc.android.common.customization.CustomizationType;
import com.ixneren.vc.android.common.customization.Movie;
import com.ixneren.vc.android.common.customization.MovieFiles;
import com.ixneren.vc.android.common.customization.TemplateInstaller;
import com.ixneren.vc.android.common.sharing.C2dmStatus;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The movie editor as TemplateDetailsActivity opens it on a new movie of the bundled birthday
 * template, with the pickers it starts run for real and their results handed back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditMovieActivityTest {
	/**
	 * Set in setUp.
	 */
	Application app;
	/**
	 * The id copyTemplate returns for this test's new movie.
	 */
	String movieId;
	/**
	 * Every MediaPlayer created during the test, filled by the create listener, so playsTheMovie
	 * can check that one is playing.
	 */
	final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Robolectric's media player knows no file by itself: each sound lasts 3 s
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Records each player the moment it is created.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// The install and the template copy use the library's statics, so the process is set up
		// before either runs.
		newProcess();
		// LoaderInitTask's install of the bundled pack, then TemplateDetailsActivity's createMovie
		DbExtensionInstaller.installApkExtension(app, null);
		// Copies the template into a new movie named "Birthday" and returns its id.
		movieId = TemplateInstaller.copyTemplate(app, "template.birthday", "Birthday", true);
	}

	/** A new process of the app: the library's statics start empty, then the app sets them up. */
	void newProcess() {
		// forget empties the library's statics and initialize sets them up again; the last test
		// relies on this to reload saved data.
		AppStart.forget();
		AppInitializer.initialize(app);
	}

	/**
	 * setup() takes the editor through create, start and resume on the test's movie.
	 */
	ActivityController<EditMovieActivity> open() {
		Intent intent = new Intent(app, EditMovieActivity.class).putExtra("mid", movieId);
		return Robolectric.buildActivity(EditMovieActivity.class, intent).setup();
	}

	/**
	 * Sends one MotionEvent whose down and event times are both now, with no meta state.
	 */
	static void touch(View view, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/**
	 * A down and an up at the same point, with nothing between them.
	 */
	static void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	/** The edit button in the top left corner, then the end of its 400 ms flip. */
	static void edit(EditMovieView view) throws InterruptedException {
		// Sleeping past the 400 ms flip leaves the view in edit mode before the test goes on.
		tap(view, 10, 10);
		Thread.sleep(450);
	}

	@SuppressWarnings("unchecked")
	static CardItem card(EditMovieView view, CustomizationType type) throws Exception {
		// cardItems is private; returns the first card whose first option has the given type, or
		// null when none has, as for DELETE.
		Field f = EditMovieView.class.getDeclaredField("cardItems");
		f.setAccessible(true);
		for (CardItem card : (List<CardItem>) f.get(view)) {
			if (card.getOption(0).getType() == type) {
				return card;
			}
		}
		return null;
	}

	static void tapCard(EditMovieView view, CustomizationType type) throws Exception {
		CardItem card = card(view, type);
		// Taps the card's centre.
		tap(view, card.bounds.centerX(), card.bounds.centerY());
	}

	/** Runs the picker the editor started, clicks its grid cell and hands its result back. */
	static List<String> pick(EditMovieActivity editor, Class<? extends Activity> picker, String id) {
		// The editor's next started activity must be the expected picker. Its grid items are
		// collected in order and returned, so tests can check what was offered; id must be among
		// them.
		Intent intent = shadowOf(editor).getNextStartedActivity();
		assertEquals(picker.getName(), intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(picker, intent).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.images_grid);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			ids.add((String) grid.getAdapter().getItem(i));
		}
		int position = ids.indexOf(id);
		// Clicking the cell sets the picker's result, which is then passed back to the editor as
		// the system would.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		shadowOf(editor).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		return ids;
	}

	static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}

	static Movie movie(EditMovieActivity editor) throws Exception {
		// movieData is private; this is the editor's live movie, so picks show up here at once.
		Field f = EditMovieActivity.class.getDeclaredField("movieData");
		f.setAccessible(true);
		return (Movie) f.get(editor);
	}

	static Actor singer(EditMovieActivity editor) throws Exception {
		// The singer's name in the movie is the id of its actor in the resource database.
		String actorId = movie(editor).findActorById("birthday.singer").getName();
		return ResourceDatabase.getInstance().getActor(actorId);
	}

	@Test
	public void playsTheMovie() {
		// A tap in the middle at a third of the height starts playback; the frame is then drawn
		// into a bitmap.
		EditMovieView view = open().get().playerView;
		tap(view, view.getWidth() / 2, view.getHeight() / 3);
		Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(frame));
		// the first scene's park is drawn and its recorded greeting sounds
		assertEquals(0xff, Color.alpha(frame.getPixel(view.getMovieRect().left + 2, view.getMovieRect().top + 2)));
		boolean playing = false;
		for (MediaPlayer player : players) {
			playing |= player.isPlaying();
		}
		assertTrue(playing);

		// a movie the library does not know closes the screen
		Intent unknown = new Intent(app, EditMovieActivity.class).putExtra("mid", "99");
		// Movie id 99 is not in the library, so the editor finishes at once.
		assertTrue(Robolectric.buildActivity(EditMovieActivity.class, unknown).setup().get().isFinishing());
	}

	@Test
	public void editModeShowsTheItemsEachWobblingAboutItsCentre() throws Exception {
		EditMovieView view = open().get().playerView;
		edit(view);
		assertTrue(view.isEditing());
		// The place and greeting labels come from the template; the rename, body and head labels
		// come from string resources.
		assertEquals("Place", card(view, CustomizationType.BACKGROUND).label);
		assertEquals("Greeting", card(view, CustomizationType.AUDIO).label);
		assertEquals(app.getString(R.string.customization_rename), card(view, CustomizationType.RENAME).label);
		assertEquals(app.getString(R.string.customization_body), card(view, CustomizationType.BODY).label);
		assertEquals(app.getString(R.string.customization_head), card(view, CustomizationType.HEAD).label);
		// A new movie offers no delete card.
		assertNull(card(view, CustomizationType.DELETE));

		// the body card is taller than wide; draw until it is turned by more than a degree
		final Map<Bitmap, Matrix> drawn = new HashMap<Bitmap, Matrix>();
		// Records the matrix each bitmap is drawn with instead of drawing; copying keeps later
		// changes to the caller's matrix out of the record.
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
				drawn.put(bitmap, new Matrix(matrix));
			}
		};
		CardItem body = card(view, CustomizationType.BODY);
		float[] values = new float[9];
		// Redraws every 20 ms until the body's x skew reaches 0.02, i.e. the card has turned; the
		// loop has no time limit.
		do {
			Thread.sleep(20);
			view.draw(canvas);
			drawn.get(body.bitmap).getValues(values);
		} while (Math.abs(values[Matrix.MSKEW_X]) < 0.02f);
		// The bitmap's centre, mapped through the recorded matrix, must land within 0.05 px of the
		// card's centre, so the wobble turns about the centre.
		float[] centre = {body.bitmap.getWidth() / 2f, body.bitmap.getHeight() / 2f};
		drawn.get(body.bitmap).mapPoints(centre);
		assertEquals(body.bounds.centerX(), centre[0], 0.05f);
		assertEquals(body.bounds.centerY(), centre[1], 0.05f);
	}

	@Test
	public void backgroundPickerReplacesTheSceneBackground() throws Exception {
		ActivityController<EditMovieActivity> controller = open();
		EditMovieActivity editor = controller.get();
		edit(editor.playerView);
		tapCard(editor.playerView, CustomizationType.BACKGROUND);
		// only the template's alternatives are offered
		assertEquals(List.of("background.park", "background.room"), pick(editor, SelectBackgroundActivity.class, "background.room"));
		assertEquals("background.room", movie(editor).findSceneByCustId("birthday.scene1").getBackgroundId());

		// a cancelled picker changes nothing
		tapCard(editor.playerView, CustomizationType.BACKGROUND);
		// Handing back RESULT_CANCELED with no data must leave the room in place.
		Intent intent = shadowOf(editor).getNextStartedActivity();
		shadowOf(editor).receiveResult(intent, Activity.RESULT_CANCELED, null);
		assertEquals("background.room", movie(editor).findSceneByCustId("birthday.scene1").getBackgroundId());

		// Pausing saves the movie; def.xml then names no park in either scene.
		controller.pause();
		// both scenes now take place in the room
		assertFalse(read(MovieFiles.getMovieDirPath(movieId) + "def.xml").contains("background.park"));
	}

	@Test
	public void bodyPickerThenAdjustingTheHeadSavesItsSizeAndPlace() throws Exception {
		EditMovieActivity editor = open().get();
		edit(editor.playerView);
		tapCard(editor.playerView, CustomizationType.BODY);
		// The template's two bodies are offered; picking the dress changes the singer's body at
		// once.
		assertEquals(List.of("body.suit", "body.dress"), pick(editor, SelectBodyActivity.class, "body.dress"));
		Actor singer = singer(editor);
		assertEquals("body.dress", singer.getBodyId());

		// then the head is adjusted on the new body
		Intent intent = shadowOf(editor).getNextStartedActivity();
		// After a body pick the editor starts the head adjuster on the new body.
		assertEquals(AdjustBodyHeadActivity.class.getName(), intent.getComponent().getClassName());
		AdjustBodyHeadActivity adjust = Robolectric.buildActivity(AdjustBodyHeadActivity.class, intent).setup().get();
		CardPreviewView preview = (CardPreviewView) ((ViewGroup) adjust.findViewById(R.id.view_wrapper)).getChildAt(0);
		Canvas canvas = new Canvas(Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888));
		// each zoom runs 300 ms on the screen's frames
		for (IntPoint tool : new IntPoint[] {EditorTools.larger, EditorTools.larger, EditorTools.smaller}) {
			adjust.onPointSelected(tool);
			Thread.sleep(310);
			preview.draw(canvas);
		}
		// the head is dragged 10 px up
		float hconY = singer.getHconY();
		// Dragging 10 px up from a quarter of the preview's height raises hcon-y; hcon-x stays 1.
		touch(preview, MotionEvent.ACTION_DOWN, preview.getWidth() / 2, preview.getHeight() / 4);
		touch(preview, MotionEvent.ACTION_MOVE, preview.getWidth() / 2, preview.getHeight() / 4 - 10);
		touch(preview, MotionEvent.ACTION_UP, preview.getWidth() / 2, preview.getHeight() / 4 - 10);
		adjust.onPointSelected(EditorTools.done);

		assertEquals(1.1f, singer.getBodyHeightRatio(), 0.001f);
		assertTrue(singer.getHconY() > hconY);
		assertEquals(1f, singer.getHconX(), 0.001f);
		assertTrue(adjust.isFinishing());
		// The head-to-body width ratio is measured before the adjuster's result reaches the
		// editor, so it can be compared after.
		float headToBody = card(editor.playerView, CustomizationType.HEAD).bounds.width() / card(editor.playerView, CustomizationType.BODY).bounds.width();
		shadowOf(editor).receiveResult(intent, shadowOf(adjust).getResultCode(), shadowOf(adjust).getResultIntent());
		// the editor shows the larger head
		assertEquals(1.1f * headToBody, card(editor.playerView, CustomizationType.HEAD).bounds.width() / card(editor.playerView, CustomizationType.BODY).bounds.width(), 0.05f);
		String saved = read(StoragePaths.getDbRoot() + "/resources.xml");
		// The saved singer holds the new body, the 1.1 ratio and the new hcon-y.
		assertTrue(saved, saved.contains("body-id=\"body.dress\" bhf=\"1.1\" hcon-y=\"" + singer.getHconY() + "\""));
	}

	@Test
	public void headPickerListsTheLibraryAndAdjustsOnlyTheSameHeadAgain() throws Exception {
		EditMovieActivity editor = open().get();
		edit(editor.playerView);
		tapCard(editor.playerView, CustomizationType.HEAD);
		// the first cell picks a photo from the gallery
		assertEquals(Arrays.asList(null, "head.round", "head.oval"), pick(editor, SelectHeadActivity.class, "head.oval"));
		assertEquals("head.oval", singer(editor).getHeadId());
		// The first pick of a library head starts nothing further.
		assertNull(shadowOf(editor).getNextStartedActivity());

		tapCard(editor.playerView, CustomizationType.HEAD);
		// Picking the same head again opens the adjuster for it.
		pick(editor, SelectHeadActivity.class, "head.oval");
		Intent intent = shadowOf(editor).getNextStartedActivity();
		assertEquals(AdjustBodyHeadActivity.class.getName(), intent.getComponent().getClassName());
		AdjustBodyHeadActivity adjust = Robolectric.buildActivity(AdjustBodyHeadActivity.class, intent).setup().get();
		adjust.onPointSelected(EditorTools.done);
		shadowOf(editor).receiveResult(intent, shadowOf(adjust).getResultCode(), shadowOf(adjust).getResultIntent());
		// a head from the library needs no mouth picked in a photo
		assertNull(shadowOf(editor).getNextStartedActivity());
		assertEquals("head.oval", singer(editor).getHeadId());
	}

	/** The menu that a touch beside the cards opens, and the option at position chosen from it. */
	static void chooseFromMenu(EditMovieView view, int position) {
		// (200, 140) lies beside the cards; the chosen item is clicked and the looper idled so its
		// handler runs. The tests use position 4 to rename and 5 to delete.
		tap(view, 200, 140);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(position);
		ShadowLooper.idleMainLooper();
	}

	static void ok(AlertDialog dialog) {
		// Clicks the positive button and runs what it posted to the main looper.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void nameDialogRenamesTheMovieAndItsTitle() throws Exception {
		EditMovieActivity editor = open().get();
		EditMovieView view = editor.playerView;
		edit(view);
		// Measured before the rename, so the longer title can be shown to widen the card.
		float titleWidth = card(view, CustomizationType.RENAME).bounds.width();
		chooseFromMenu(view, 4);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) dialog.findViewById(R.id.movie_name_edit);
		// The name field starts with the movie's current name.
		assertEquals("Birthday", name.getText().toString());
		name.setText("Birthday for Grandma");
		ok(dialog);
		assertEquals("Birthday for Grandma", ResourceDatabase.getInstance().getMovie(movieId).getName());
		// The new name is in the database and in resources.xml at once.
		assertTrue(read(StoragePaths.getDbRoot() + "/resources.xml").contains("name=\"Birthday for Grandma\""));
		// the title drawn on the card is the new, longer name
		assertTrue(card(view, CustomizationType.RENAME).bounds.width() > titleWidth);

		// an empty name becomes "untitled"
		tapCard(view, CustomizationType.RENAME);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.movie_name_edit)).setText("");
		ok(dialog);
		assertEquals(app.getString(R.string.movie_name_untitled), ResourceDatabase.getInstance().getMovie(movieId).getName());
	}

	@Test
	public void deleteRemovesTheMovie() throws Exception {
		EditMovieActivity editor = open().get();
		edit(editor.playerView);
		// Position 5 is delete; the OK in its confirmation removes the movie from the database and
		// its folder from storage, and closes the editor.
		chooseFromMenu(editor.playerView, 5);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(editor.isFinishing());
		assertNull(ResourceDatabase.getInstance().getMovie(movieId));
		assertFalse(new File(MovieFiles.getMovieDirPath(movieId)).exists());
	}

	@Test
	public void publishHandOverKeepsTheSharedMovie() throws Exception {
		ActivityController<EditMovieActivity> controller = open();
		EditMovieActivity editor = controller.get();
		EditMovieView view = editor.playerView;
		edit(view);
		// the publish button in the top right corner
		tap(view, view.getWidth() - 10, 10);
		Intent intent = shadowOf(editor).getNextStartedActivity();
		assertEquals(movieId, intent.getStringExtra("mid"));
		PublishMovieActivity publish = Robolectric.buildActivity(PublishMovieActivity.class, intent).setup().get();
		// the Facebook row, after the e-mail row and the SMS row if push messages are on
		ListView list = publish.getListView();
		// The Facebook row's index depends on whether push messages are registered: 2 when they
		// are, 1 otherwise.
		shadowOf(list).performItemClick(C2dmStatus.getInstance().isRegistered() ? 2 : 1);
		Intent upload = shadowOf(publish).getNextStartedActivity();
		assertEquals(FacebookUploadActivity.class.getName(), upload.getComponent().getClassName());
		// RESULT_OK from the upload screen finishes the publish screen, whose result then takes
		// the editor out of edit mode.
		shadowOf(publish).receiveResult(upload, Activity.RESULT_OK, new Intent());
		assertTrue(publish.isFinishing());
		shadowOf(editor).receiveResult(intent, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
		assertFalse(view.isEditing());

		// an unedited movie is kept once shared
		controller.pause();
		assertFalse(ResourceDatabase.getInstance().getMovie(movieId).isTemp());
		assertTrue(new File(MovieFiles.getThumbnailPath(movieId)).length() > 0);
	}

	@Test
	public void leavingSavesAndTheMovieReloadsWithTheChanges() throws Exception {
		ActivityController<EditMovieActivity> controller = open();
		EditMovieActivity editor = controller.get();
		edit(editor.playerView);
		tapCard(editor.playerView, CustomizationType.BACKGROUND);
		pick(editor, SelectBackgroundActivity.class, "background.room");
		tapCard(editor.playerView, CustomizationType.HEAD);
		pick(editor, SelectHeadActivity.class, "head.oval");
		// Taking the editor through pause, stop and destroy saves the two picks.
		controller.pause().stop().destroy();

		// A new process drops the library's statics, so the reopened editor reads the movie from
		// what was saved.
		newProcess();
		editor = open().get();
		assertEquals("background.room", movie(editor).getScene(0).getBackgroundId());
		assertEquals("head.oval", singer(editor).getHeadId());
		// A movie with edits is no longer temporary after leaving.
		assertFalse(ResourceDatabase.getInstance().getMovie(movieId).isTemp());
	}
}
