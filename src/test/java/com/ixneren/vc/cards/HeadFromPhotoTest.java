package com.ixneren.vc.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneren.vc.android.common.MovieRenderer;
import com.ixneren.vc.android.common.actor.Actor;
import com.ixneren.vc.android.common.actor.Pose;
import com.ixneren.vc.android.common.actor.DbExtensionInstaller;
import com.ixneren.vc.android.common.actor.Head;
import com.ixneren.vc.android.common.actor.Mouth;
import com.ixneren.vc.android.common.actor.MouthPose;
import com.ixneren.vc.android.common.actor.MouthShape;
import com.ixneren.vc.android.common.actor.ResourceDatabase;
import com.ixneren.vc.android.common.actor.StoragePaths;
import com.ixneren.vc.android.common.customization.CustomizationFiles;
import com.ixneren.vc.android.common.customization.CustomizationOption;
import com.ixneren.vc.android.common.customization.CustomizationType;
import com.ixneren.vc.android.common.customization.MovieFiles;
import com.ixneren.vc.android.common.customization.MovieSpecBuilder;
import com.ixneren.vc.android.common.customization.TemplateInstaller;
import com.ixneren.vc.common.ImagePlacement;
import com.ixneren.vc.common.ImageSpec;
import com.ixneren.vc.common.MovieSpec;
import com.ixneren.vc.common.SceneSpec;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * A head made from a photo, each screen run as EditMovieActivity chains them from request 103 on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeadFromPhotoTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private String movieId;
	private ActivityController<EditMovieActivity> editorController;
	private EditMovieActivity editor;
	private File photo;
	/** The screens of the chain, and the intents each was started with. */
	private SelectHeadActivity selectHead;
	private SelectFaceInImageActivity selectFace;
	private CleanFaceActivity cleanFace;
	private AdjustBodyHeadActivity adjust;
	private SelectMouthInPhotoActivity selectMouth;
	private Intent toSelectHead, toFraming, toCleaning, toAdjusting, toMouth, toTeeth;

	@Before
	public void setUp() throws Exception {
		AppInitializer.initialize(app);
		DbExtensionInstaller.installApkExtension(app, null);
		movieId = TemplateInstaller.copyTemplate(app, "template.birthday", "Birthday", true);
		editorController = Robolectric.buildActivity(EditMovieActivity.class, new Intent(app, EditMovieActivity.class).putExtra("mid", movieId)).setup();
		editor = editorController.get();
		// a face: a skin oval with two dark eyes and red lips
		Bitmap face = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		face.eraseColor(Color.WHITE);
		Canvas canvas = new Canvas(face);
		Paint paint = new Paint();
		paint.setColor(Color.rgb(230, 180, 140));
		canvas.drawOval(50, 40, 250, 360, paint);
		paint.setColor(Color.BLACK);
		canvas.drawCircle(110, 160, 15, paint);
		canvas.drawCircle(190, 160, 15, paint);
		paint.setColor(Color.RED);
		canvas.drawOval(105, 270, 195, 300, paint);
		// taken sideways: the face lies turned a quarter to the left
		Matrix turn = new Matrix();
		turn.postRotate(-90);
		// Turning by -90 maps (x, y) to (y, 300 - x) in a 400 × 300 bitmap. The lips' centre (150,
		// 285) lands at (285, 150), where galleryPhotoIsCopiedAndOpensTheFaceFraming looks for
		// red.
		face = Bitmap.createBitmap(face, 0, 0, 300, 400, turn, true);
		photo = new File(app.getCacheDir(), "face.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			face.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void idle() {
		// Runs the main looper's posted work without advancing its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the screen the intent starts, as the app would. */
	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands the result of the finished screen to the one that started it. */
	private static void returnResult(Activity from, Activity to, Intent startedWith) {
		assertTrue(from.isFinishing());
		// The result must go with the very intent recorded by startActivityForResult, since that
		// is how Robolectric finds its request code.
		shadowOf(to).receiveResult(startedWith, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		idle();
	}

	private Intent headPicker() {
		// Selects each head option of the template. If several start a screen, the first one
		// started is used.
		for (CustomizationOption option : CustomizationFiles.loadCustomization(app, "template.birthday").getOptions()) {
			if (option.getType() == CustomizationType.HEAD) {
				editor.onItemSelected(option);
			}
		}
		toSelectHead = shadowOf(editor).getNextStartedActivityForResult().intent;
		return toSelectHead;
	}

	/** The gallery cell, with the picker answering with the given photo uri. */
	private SelectHeadActivity pickPhoto(Uri uri) {
		SelectHeadActivity selectHead = start(SelectHeadActivity.class, headPicker());
		// Position 0 is the gallery cell.
		selectHead.onItemClick(null, null, 0, 0);
		Intent pick = shadowOf(selectHead).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the pick as a photo picker would, with the uri as data.
		shadowOf(selectHead).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		return selectHead;
	}

	/** Picks the photo and frames it, turned by 90 degrees and zoomed in once. */
	private Intent frameFace() {
		selectHead = pickPhoto(Uri.fromFile(photo));
		toFraming = shadowOf(selectHead).getNextStartedActivityForResult().intent;
		selectFace = start(SelectFaceInImageActivity.class, toFraming);
		// Rotate, zoom and done, in this order. The cleaning screen's angle of 90 and its size of
		// 1.25 times the start follow from it.
		selectFace.onPointSelected(EditorTools.rotateRight);
		selectFace.onPointSelected(EditorTools.zoomIn);
		selectFace.onPointSelected(EditorTools.done);
		toCleaning = shadowOf(selectFace).getNextStartedActivityForResult().intent;
		return toCleaning;
	}

	/** Opens the cleaning screen and waits for the framed face. */
	private void openCleaning(Intent intent) throws InterruptedException {
		cleanFace = start(CleanFaceActivity.class, intent);
		// the title bar's spinner turns while the photo loads
		for (int i = 0; i < 100 && cleanFace.findViewById(R.id.titlebar_progress).getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(50);
			idle();
		}
	}

	@Test
	public void galleryPhotoIsCopiedAndOpensTheFaceFraming() throws Exception {
		selectHead = pickPhoto(Uri.fromFile(photo));
		Intent frame = shadowOf(selectHead).getNextStartedActivityForResult().intent;
		assertEquals(SelectFaceInImageActivity.class.getName(), frame.getComponent().getClassName());
		Bitmap copy = BitmapFactory.decodeFile(frame.getStringExtra("path"));
		assertEquals(400, copy.getWidth());
		// The copy is still sideways: 400 wide, with the lips at (285, 150).
		assertEquals(Color.RED, copy.getPixel(285, 150));
		assertEquals("birthday.singer", frame.getStringExtra("customizationId"));
	}

	@Test
	public void framingHandsTheCropToTheCleaningScreen() {
		Intent toCleaning = frameFace();
		assertEquals(CleanFaceActivity.class.getName(), toCleaning.getComponent().getClassName());
		assertEquals(toFraming.getStringExtra("path"), toCleaning.getStringExtra("path"));
		assertEquals(0.5f, toCleaning.getFloatExtra("x", 0), 0.001f);
		assertEquals(0.5f, toCleaning.getFloatExtra("y", 0), 0.001f);
		assertEquals(90f, toCleaning.getFloatExtra("angle", 0), 0.001f);
		assertEquals(-0.5f, toCleaning.getFloatExtra("oy", 0), 0.001f);
		// at first the photo fills the outline's width; zoomed in once it is 1.25 times that
		float w = toCleaning.getFloatExtra("w", 0);
		assertTrue(w > 0);
		// Worked example: w = 240 gives a size of 1.25 × 240 / 300 = 1.0.
		assertEquals(1.25f * w / 300, toCleaning.getFloatExtra("size", 0), 0.001f);
		assertEquals("birthday.singer", toCleaning.getStringExtra("customizationId"));
	}

	private String saveHead() throws InterruptedException {
		openCleaning(frameFace());
		// The first done only shows the tip.
		cleanFace.onPointSelected(EditorTools.done);
		// the tip shows first, then done saves
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(tip.isShowing());
		((CheckBox) tip.findViewById(R.id.do_not_show_again)).setChecked(true);
		tip.dismiss();
		cleanFace.onPointSelected(EditorTools.done);
		return shadowOf(cleanFace).getResultIntent().getStringExtra("headId");
	}

	@Test
	public void cleanedFaceBecomesANewHeadInTheLibraryAndTheActorsHead() throws Exception {
		String headId = saveHead();
		Head head = ResourceDatabase.getInstance().getHead(headId);
		Bitmap saved = BitmapFactory.decodeFile(StoragePaths.getImageDir() + head.getHeadPose(Pose.FRONT).getUri());
		// the upright face, its lips below the middle, the corners masked off
		assertEquals(240, saved.getWidth());
		// In the 240 × 320 head, the lips sit at (120, 245) and the left eye at (90, 120).
		assertEquals(Color.RED, saved.getPixel(120, 245));
		assertEquals(Color.BLACK, saved.getPixel(90, 120));
		assertEquals(0, Color.alpha(saved.getPixel(3, 3)));
		assertTrue(head.needsMouthSelection());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("show_erase_face_popup", false));

		// Results go back innermost first, each with the intent its screen was started with. The
		// editor then opens the adjusting screen.
		returnResult(cleanFace, selectFace, toCleaning);
		returnResult(selectFace, selectHead, toFraming);
		returnResult(selectHead, editor, toSelectHead);
		Intent adjust = shadowOf(editor).getNextStartedActivityForResult().intent;
		Actor actor = ResourceDatabase.getInstance().getActor(adjust.getStringExtra("actorId"));
		assertEquals(headId, actor.getHeadId());

		// with "do not show again" ticked, done saves at once
		openCleaning(toCleaning);
		cleanFace.onPointSelected(EditorTools.done);
		assertTrue(cleanFace.isFinishing());
	}

	/** Saves the head and hands it back to the editor, which opens the adjusting screen. */
	private void openAdjusting() throws InterruptedException {
		saveHead();
		returnResult(cleanFace, selectFace, toCleaning);
		returnResult(selectFace, selectHead, toFraming);
		returnResult(selectHead, editor, toSelectHead);
		toAdjusting = shadowOf(editor).getNextStartedActivityForResult().intent;
		adjust = start(AdjustBodyHeadActivity.class, toAdjusting);
	}

	@Test
	public void adjustingAPhotoHeadLeadsToItsMouth() throws Exception {
		openAdjusting();
		Actor actor = ResourceDatabase.getInstance().getActor(toAdjusting.getStringExtra("actorId"));
		float ratio = actor.getBodyHeightRatio();
		adjust.onPointSelected(EditorTools.larger);
		View preview = ((ViewGroup) adjust.findViewById(R.id.view_wrapper)).getChildAt(0);
		// Waits, then draws a frame so the preview's change of size shows before done.
		Thread.sleep(350);
		preview.draw(new Canvas(Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888)));
		adjust.onPointSelected(EditorTools.done);
		assertTrue(shadowOf(adjust).getResultIntent().getBooleanExtra("isModified", false));
		// Larger grows the body height ratio by 10 %.
		assertEquals(ratio * 1.1f, actor.getBodyHeightRatio(), 0.001f);

		returnResult(adjust, editor, toAdjusting);
		toMouth = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(SelectMouthInPhotoActivity.class.getName(), toMouth.getComponent().getClassName());
		assertEquals(actor.getHeadId(), toMouth.getStringExtra("headId"));
	}

	private void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Drags the outline's point at (fromX, fromY) of the head to (toX, toY), in fractions of the head. */
	private void drag(View view, float fromX, float fromY, float toX, float toY) {
		int w = view.getWidth();
		int h = view.getHeight();
		// the head is shown 1.6 times larger than it fits, centred at the top fifth
		float scale = Math.min(w * 1.6f / 240, h * 1.6f / 320);
		int faceW = (int) (240 * scale);
		int faceH = (int) (320 * scale);
		int left = (w - faceW) / 2;
		int top = (int) (h * 0.2f - faceH / 2);
		touch(view, MotionEvent.ACTION_DOWN, left + fromX * faceW, top + fromY * faceH);
		touch(view, MotionEvent.ACTION_MOVE, left + toX * faceW, top + toY * faceH);
		touch(view, MotionEvent.ACTION_UP, left + toX * faceW, top + toY * faceH);
	}

	/** Outlines the lips: the corners onto theirs, a slip of the lower lip undone. */
	private String outlineMouth() throws InterruptedException {
		openAdjusting();
		adjust.onPointSelected(EditorTools.done);
		returnResult(adjust, editor, toAdjusting);
		toMouth = shadowOf(editor).getNextStartedActivityForResult().intent;
		selectMouth = start(SelectMouthInPhotoActivity.class, toMouth);
		View view = ((ViewGroup) selectMouth.findViewById(R.id.face_image_container)).getChildAt(0);
		// The corners go to 0.6875 and 0.3125 of 240 and to 0.77 of 320. These are the head pixels
		// 165, 75 and 246 that outlinedMouthGoesToTheTeethAsLandmarks checks.
		drag(view, 0.7f, 0.85f, 0.6875f, 0.77f);
		drag(view, 0.3f, 0.77f, 0.3125f, 0.77f);
		// This drag of the lower lip is the one undone, so the base stays near 0.796 × 320 ≈ 255.
		drag(view, 0.5f, 0.796f, 0.5f, 0.95f);
		selectMouth.onPointSelected(EditorTools.undo);
		selectMouth.onPointSelected(EditorTools.done);
		toTeeth = shadowOf(selectMouth).getNextStartedActivityForResult().intent;
		return toTeeth.getStringExtra("landmarks");
	}

	@Test
	public void outlinedMouthGoesToTheTeethAsLandmarks() throws Exception {
		String[] landmarks = outlineMouth().split(",");
		assertEquals(SelectPhotoTeethActivity.class.getName(), toTeeth.getComponent().getClassName());
		assertEquals(toMouth.getStringExtra("headId"), toTeeth.getStringExtra("headId"));
		// width, height, then the corners left, top, right, bottom in head pixels
		assertEquals("240", landmarks[1]);
		assertEquals("320", landmarks[2]);
		assertEquals(75, Integer.parseInt(landmarks[3]), 2);
		assertEquals(246, Integer.parseInt(landmarks[4]), 2);
		assertEquals(165, Integer.parseInt(landmarks[5]), 2);
		assertEquals(246, Integer.parseInt(landmarks[6]), 2);
		// the mouth's base, undone back above the lower lip's edge
		assertEquals(255, Integer.parseInt(landmarks[9 + 20]), 2);
	}

	@Test
	public void chosenTeethRenderTheMouthShapesThatTheMoviePlays() throws Exception {
		outlineMouth();
		SelectPhotoTeethActivity teeth = start(SelectPhotoTeethActivity.class, toTeeth);
		ListView list = teeth.getListView();
		// There are four teeth choices, and item 2 is the bunny teeth.
		assertEquals(4, list.getCount());
		assertNotNull(((ImageView) list.getChildAt(2).findViewById(R.id.thumbnail)).getDrawable());
		assertEquals(app.getString(R.string.teeth_bunny), ((TextView) list.getChildAt(2).findViewById(R.id.name)).getText().toString());
		list.performItemClick(list.getChildAt(2), 2, 2);
		// Waits at most 200 × 50 ms = 10 s for the shapes to be rendered.
		for (int i = 0; i < 200 && !teeth.isFinishing(); i++) {
			Thread.sleep(50);
			idle();
		}
		returnResult(teeth, selectMouth, toTeeth);
		returnResult(selectMouth, editor, toMouth);
		// The editor is paused before the movie and the mouth are read back below.
		editorController.pause();

		Head head = ResourceDatabase.getInstance().getHead(toMouth.getStringExtra("headId"));
		Mouth mouth = ResourceDatabase.getInstance().getMouthOf(head);
		assertFalse(head.needsMouthSelection());
		// the photo as it is, and one image for each shape the renderer makes
		assertEquals(11, mouth.getPoses().size());
		Bitmap flat = BitmapFactory.decodeFile(StoragePaths.getImageDir() + mouth.getPose(MouthShape.FLAT).getUri());
		Bitmap open = BitmapFactory.decodeFile(StoragePaths.getImageDir() + mouth.getPose(MouthShape.AAAH).getUri());
		// (120, 250) lies on the lips: red in the flat shape, changed in the open AAAH shape.
		assertEquals(Color.RED, flat.getPixel(120, 250));
		assertNotEquals(Color.RED, open.getPixel(120, 250));

		// the saved movie shows the photo's face, its mouth changing shape while the singer talks
		MovieSpecBuilder builder = new MovieSpecBuilder();
		builder.buildMovie(app, movieId, MovieFiles.loadMovie(app, movieId));
		MovieSpec spec = builder.getMovieSpec();
		List<String> shown = new ArrayList<String>();
		for (Object image : ((SceneSpec) spec.getScenes().get(0)).getImages()) {
			shown.add(((ImageSpec) image).getResourceUri());
		}
		assertTrue(shown.contains(head.getHeadPose(Pose.FRONT).getUri()));
		Set<String> shapes = new HashSet<String>();
		for (Object pose : mouth.getPoses()) {
			if (shown.contains(((MouthPose) pose).getUri())) {
				shapes.add(((MouthPose) pose).getUri());
			}
		}
		// At least three different shapes must appear in the first scene.
		assertTrue(shapes.size() >= 3);
		// each shape is the whole face, so it lies right over the head: at 500 ms the park, the
		// body, the head and one mouth shape are drawn in this order
		List<?> drawn = new MovieRenderer(app, spec, 400, 300).getDrawablesAtTime(500);
		// Indices 2 and 3 are the head and the mouth shape, in drawing order.
		assertEquals(((ImagePlacement) drawn.get(2)).x, ((ImagePlacement) drawn.get(3)).x, 0.5f);
		assertEquals(((ImagePlacement) drawn.get(2)).y, ((ImagePlacement) drawn.get(3)).y, 0.5f);
	}

	@Test
	public void photoThatCannotBeReadIsRefused() throws Exception {
		// a picked uri that cannot be opened leaves the picker open
		SelectHeadActivity refusing = pickPhoto(Uri.parse("content://media/external/images/media/99"));
		assertNull(shadowOf(refusing).getNextStartedActivityForResult());
		assertFalse(refusing.isFinishing());
		assertEquals("Can not read the picked photo content://media/external/images/media/99",
				ShadowLog.getLogsForTag("_VC_SelectHead").get(0).msg);

		// a file that is no image leaves no face to clean
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// The same path now holds text, which framing still passes on.
			out.write("not a photo".getBytes());
		}
		openCleaning(frameFace());
		View view = ((ViewGroup) cleanFace.findViewById(R.id.face_image_container)).getChildAt(0);
		// Reads the view's private field label by name, so renaming that field breaks this test.
		Field label = view.getClass().getDeclaredField("label");
		label.setAccessible(true);
		assertEquals("Failed to load image " + toCleaning.getStringExtra("path"), label.get(view));
		cleanFace.onPointSelected(EditorTools.done);
		// Even a second done, past any tip, does not finish a screen that holds no face.
		cleanFace.onPointSelected(EditorTools.done);
		assertFalse(cleanFace.isFinishing());
	}
}
