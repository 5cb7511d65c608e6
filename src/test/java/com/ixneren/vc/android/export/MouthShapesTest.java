/*
 * Checks the mouth export code on a 200 by 200 drawn face. One test drags MouthShapeEditor's
 * handles and undoes the steps. Another renders every expression with MouthRenderer and checks the
 * warp's geometry. A third runs ExportTask to store the rendered shapes as a new Mouth of a photo
 * head in ResourceDatabase, then reads that mouth back after the app starts again.
 */
package com.ixneren.vc.android.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;

import com.ixneren.vc.android.common.actor.AppStart;
import com.ixneren.vc.android.common.actor.Pose;
import com.ixneren.vc.android.common.actor.Head;
import com.ixneren.vc.android.common.actor.HeadPose;
import com.ixneren.vc.android.common.actor.Mouth;
import com.ixneren.vc.android.common.actor.MouthPose;
import com.ixneren.vc.android.common.actor.MouthShape;
import com.ixneren.vc.android.common.actor.Permission;
import com.ixneren.vc.android.common.actor.ResourceDatabase;
import com.ixneren.vc.android.common.actor.ResourceImageManager;
import com.ixneren.vc.android.common.actor.StoragePaths;
import com.ixneren.vc.android.common.actor.TalkType;
import com.ixneren.vc.cards.R;
import com.ixneren.vc.cards.TeethResourceProvider;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode draws real pixels, so drawOval, getPixel and sameAs see actual image
 * content.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MouthShapesTest {
	/**
	 * Maps the editor's unit coordinates onto 200 px, so a 20 px drag moves a handle by 0.1.
	 */
	static final Rect FRAME = new Rect(0, 0, 200, 200);

	/** A face: an opaque oval on a transparent photo, 200 by 200. */
	static Bitmap photo() {
		// A new ARGB_8888 bitmap is fully transparent, so any pixel outside the oval reads 0, e.g.
		// (5, 5).
		Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		Paint skin = new Paint();
		skin.setColor(Color.rgb(230, 180, 150));
		// The oval spans x 20 to 180 and y 10 to 190; (100, 40) lies inside it, well above the
		// mouth.
		new Canvas(photo).drawOval(20, 10, 180, 190, skin);
		return photo;
	}

	/** The landmarks of the editor's default outline, as SelectMouthActivity passes them on. */
	static Landmarks landmarks(Bitmap photo) {
		// The default outline is serialized and fed to Landmarks, so the renderer and the export
		// task below warp about the editor's default mouth.
		return new Landmarks(new MouthShapeEditor().createMask(photo, photo, 0, 0).serialize());
	}

	/**
	 * Draws the outline in red on a fresh transparent bitmap and reads one pixel: Color.RED where
	 * the outline passes, 0 elsewhere.
	 */
	static int outlineColorAt(MouthShapeEditor editor, int x, int y) {
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		editor.draw(new Canvas(bitmap), FRAME, paint);
		return bitmap.getPixel(x, y);
	}

	@Test
	public void theOutlineFollowsTheDraggedHandlesAndUndoStepsBack() {
		MouthShapeEditor editor = new MouthShapeEditor();
		// No snapshot has been saved yet, so there is nothing to undo.
		assertFalse(editor.canUndo());
		// The default outline crosses (100, 171) but not (150, 171).
		assertEquals(Color.RED, outlineColorAt(editor, 100, 171));
		assertEquals(0, outlineColorAt(editor, 150, 171));

		// the right corner is dragged 20 px right and 20 px up: the untouched left corner and
		// centres follow it
		editor.saveSnapshot();
		// The snapshot saved just before gives undo this state to return to. With FRAME, 20 px
		// right and 20 px up take the right corner from (0.7, 0.85) to (0.8, 0.75), and the left
		// corner's y follows to 0.75.
		editor.moveHandle(Handle.RIGHT, 0.7f, 0.85f, 20f, -20f, FRAME);
		assertEquals(0.8f, editor.getRightX(), 1e-6f);
		assertEquals(0.75f, editor.getHandle(Handle.LEFT).y, 1e-6f);
		assertEquals(0.55f, editor.getCenterTopX(), 1e-6f);
		// The outline now crosses (150, 151) and has left (100, 171).
		assertEquals(Color.RED, outlineColorAt(editor, 150, 151));
		assertEquals(0, outlineColorAt(editor, 100, 171));

		// the bottom centre dragged above the top centre pushes the top up
		editor.saveSnapshot();
		// A 20 px drag lifts the bottom centre from 0.78 to 0.68; the top centre must then lie
		// more than 0.02 above that.
		editor.moveHandle(Handle.CENTER_BOTTOM, 0.55f, 0.78f, 0f, -20f, FRAME);
		assertTrue(editor.getCenterTopY() < 0.68f - 0.02f);

		// The first undo returns to the state after the first drag, where the top centre's y is
		// 0.75 - 0.04 * 0.5 = 0.73.
		editor.undo();
		assertEquals(0.75f - 0.04f * 0.5f, editor.getCenterTopY(), 1e-6f);
		// The second undo uses up the last snapshot and restores the default outline.
		editor.undo();
		assertFalse(editor.canUndo());
		assertEquals(0.7f, editor.getRightX(), 1e-6f);
		assertEquals(0.85f, editor.getHandle(Handle.LEFT).y, 1e-6f);
		assertEquals(Color.RED, outlineColorAt(editor, 100, 171));
	}

	@Test
	public void everyMouthShapeIsWarpedFromThePhoto() {
		Bitmap photo = photo();
		Landmarks landmarks = landmarks(photo);
		MouthRenderer renderer = new MouthRenderer(photo, landmarks, new TeethResourceProvider());
		for (MouthShape shape : MouthRenderer.expressions) {
			// Each shape must change the photo yet keep (100, 40), far above the mouth, and the
			// transparent corner (5, 5) as they were.
			Bitmap mouth = renderer.render(RuntimeEnvironment.getApplication().getResources(), shape, TalkType.NORMAL);
			assertFalse(shape.toString(), mouth.sameAs(photo));
			// far from the mouth the photo stays as it was
			assertEquals(photo.getPixel(100, 40), mouth.getPixel(100, 40));
			assertEquals(0, mouth.getPixel(5, 5));
		}
		// an open mouth shows dark between the lips
		Bitmap open = renderer.render(null, MouthShape.AAA, TalkType.NONE);
		// Rendered with null resources and TalkType.NONE; a red channel under 60 at (100, 172)
		// means dark between the lips.
		assertTrue(Color.red(open.getPixel(100, 172)) < 60);

		// O and KISS pull the five inner columns toward the middle one, both sides alike
		for (MouthShape shape : new MouthShape[] {MouthShape.O, MouthShape.KISS}) {
			// A fresh grid for each shape, so O's moves do not carry over into KISS.
			ControlPointGrid grid = new ControlPointGrid(landmarks);
			renderer.applyExpression(grid, shape);
			for (com.ixneren.common.geometry.FloatPoint[] row : new com.ixneren.common.geometry.FloatPoint[][] {
					grid.innerTop, grid.innerSecond, grid.innerThird, grid.innerFourth}) {
				// Seven points per inner row with index 3 in the middle; the pairs (1, 5), (2, 4)
				// and (0, 6) must lie equally far from it, within 0.5 px.
				assertEquals(row[3].x - row[1].x, row[5].x - row[3].x, 0.5f);
				assertEquals(row[3].x - row[2].x, row[4].x - row[3].x, 0.5f);
				assertEquals(row[3].x - row[0].x, row[6].x - row[3].x, 0.5f);
			}
			// The inner top row's point 5 lies left of the outer top row's, i.e. it is pulled
			// toward the middle.
			assertTrue(grid.innerTop[5].x < grid.topRow[5].x);
		}
	}

	@Test
	public void theRenderedShapesAreSavedAsANewMouthOfThePhotoHead() {
		Context context = AppStart.start(false);
		ResourceDatabase db = ResourceDatabase.getInstance();
		Bitmap photo = photo();
		// the photo head as FaceEditorActivity saves it
		String headId = db.nextId();
		// needsMouthSelection is true until a mouth is stored for this head.
		Head head = new Head(headId, 0, Permission.MODIFY_AND_DELETE, true, null, null, null, null);
		head.addHeadPose(new HeadPose(Pose.FRONT, ResourceImageManager.saveBitmap(photo), 1f,
				0.5f, 0.95f, 0.5f, 0.8f, 0f, 0f, 0.22f));
		db.addHead(head);
		assertTrue(head.needsMouthSelection());

		// as MouthStyleListActivity does
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array, so the anonymous listener can set the flag the loop below reads.
		final boolean[] dismissed = new boolean[1];
		ExportTask task = new ExportTask(headId, photo.getWidth(), photo, landmarks(photo), TalkType.BUNNY, new TeethResourceProvider());
		ProgressDialog dialog = task.showProgress(activity, new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				dismissed[0] = true;
			}
		}, R.string.performing_dental_operation);
		dialog.show();
		// Up to 600 polls of 50 ms, about 30 s, idling the main looper each time so the task's
		// main-thread steps run; the loop stops once the dialog has been dismissed.
		for (int i = 0; i < 600 && !dismissed[0]; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
		assertTrue(dismissed[0]);
		db.saveSignature(activity);

		Mouth mouth = db.getMouthOf(head);
		assertNotNull(mouth);
		assertFalse(head.needsMouthSelection());
		// One pose for each expression, plus one more.
		assertEquals(MouthRenderer.expressions.length + 1, mouth.getPoses().size());
		for (Object pose : mouth.getPoses()) {
			// Each pose's uri is a file path relative to the image directory.
			assertTrue(new File(StoragePaths.getImageDir() + ((MouthPose) pose).getUri()).isFile());
		}
		assertEquals(0.5f, mouth.getCx(), 0f);
		// The mouth's centre is stored as a fraction of the photo: y = 166 / 200 = 0.83.
		assertEquals(166f / 200f, mouth.getCy(), 1e-6f);

		// Starting again reads the database anew, so the same mouth id and its KISS and FLAT poses
		// must come from what was saved.
		AppStart.start(false);
		Mouth saved = ResourceDatabase.getInstance().getMouthOf(ResourceDatabase.getInstance().getHead(headId));
		assertEquals(mouth.getId(), saved.getId());
		assertNotNull(saved.getPose(MouthShape.KISS));
		assertNotNull(saved.getPose(MouthShape.FLAT));
	}
}
