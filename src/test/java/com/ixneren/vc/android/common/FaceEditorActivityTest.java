/*
 * Runs the face editor, configured as the app configures it, on a generated photo, with
 * Robolectric's native graphics so real pixels can be read back. The test waits for the canvas
 * view's result bitmap and checks the crop and turn by sampling colours and transparent corners.
 * It then erases a stroke through the view's touch handling, undoes it, erases again and selects
 * the done icon. The saved head is looked up through the returned headId, and its front-pose image
 * is read from the image folder to confirm the erased pixel stayed transparent.
 */
package com.ixneren.vc.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;

import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.IntPoint;
import com.ixneren.common.android.ViewIds;
import com.ixneren.vc.android.common.actor.ResourceDatabase;
import com.ixneren.vc.android.common.actor.StoragePaths;
import com.ixneren.vc.cards.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceEditorActivityTest {
	/** Configured the way the app's face screen configures it. */
	public static class Editor extends FaceEditorActivity {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			FaceEditorConfig config = new FaceEditorConfig();
			config.titleRes = R.string.title_clean_face;
			config.layoutRes = R.layout.clean_face;
			config.frameId = R.id.face_image_container;
			config.tipRes = R.string.tip_clean_face;
			config.undoIcon = new IntPoint(R.drawable.is_erase, R.string.undo);
			config.eraseIcon = new IntPoint(R.drawable.is_ok, R.string.done);
			config.smallBrushIcon = new IntPoint(R.drawable.is_dot_small, R.string.small);
			config.mediumBrushIcon = new IntPoint(R.drawable.is_dot_medium, R.string.medium);
			config.largeBrushIcon = new IntPoint(R.drawable.is_dot_large, R.string.large);
			config.toolbarConfig = new ViewIds(R.id.titlebar_back, R.id.titlebar_right, R.id.titlebar_title, R.id.titlebar_progress, R.id.icons_strip);
			config.popupLayoutRes = R.layout.clean_face_popup;
			config.popupCheckboxId = R.id.do_not_show_again;
			initialize(config, savedInstanceState);
		}
	}

	private Editor editor;

	/**
	 * Coordinates are in the result bitmap, which is 240 pixels wide, not in view coordinates.
	 */
	private int pixel(int x, int y) {
		return editor.canvasView.getResultBitmap().getPixel(x, y);
	}

	/**
	 * Presses at (x, y), pauses 300 ms, and draws the view once onto a throwaway bitmap. It then
	 * moves in 10-pixel steps from x-30 to x+30 and lifts at x+30, giving one horizontal stroke
	 * about 60 pixels long through the press point.
	 */
	private void erase(float x, float y) throws InterruptedException {
		editor.canvasView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		Thread.sleep(300);
		editor.canvasView.draw(new Canvas(Bitmap.createBitmap(editor.canvasView.getWidth(), editor.canvasView.getHeight(), Bitmap.Config.ARGB_8888)));
		for (int dx = -30; dx <= 30; dx += 10) {
			editor.canvasView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx, y, 0));
		}
		editor.canvasView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + 30, y, 0));
	}

	@Test
	public void cropsThePhotoIntoAFaceAndErasesStrokesUntilSaved() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StoragePaths.init(app.getExternalFilesDir(null));
		StoragePaths.resetTempDir();
		AnalyticsFactory.setAnalytics(new AnalyticsTracker());
		// a photo red on the left, blue on the right, framed at its centre, scaled to fill the face and turned by 90 degrees
		Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		// The blue fill, then a canvas clipped to the left half (x 0 to 199) painted red, give two
		// halves whose positions show how the photo was turned.
		photo.eraseColor(Color.BLUE);
		Canvas left = new Canvas(photo);
		left.clipRect(0, 0, 200, 400);
		left.drawColor(Color.RED);
		File file = new File(StoragePaths.getTempDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// With the 90-degree angle, the left-red and right-blue split comes out as red above blue
		// in the result, as the samples at (120,100) and (120,220) check.
		Intent intent = new Intent(app, Editor.class).putExtra("path", file.getPath())
				.putExtra("x", 0.5f).putExtra("y", 0.5f).putExtra("w", 200f).putExtra("oy", -0.5f)
				.putExtra("size", 0.5f).putExtra("angle", 90f);
		editor = Robolectric.buildActivity(Editor.class, intent).setup().get();
		// Polls up to 100 times, 50 ms apart (about 5 seconds), idling the main looper each time
		// so work posted to it runs; the loop stops as soon as the result bitmap exists.
		for (int i = 0; i < 100 && editor.canvasView.getResultBitmap() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals(240, editor.canvasView.getResultBitmap().getWidth());
		assertEquals(Color.RED, pixel(120, 100));
		assertEquals(Color.BLUE, pixel(120, 220));
		// Points near the left edge at the top and lower down lie outside the face and must be
		// fully transparent.
		assertEquals(0, Color.alpha(pixel(3, 3)));
		assertEquals(0, Color.alpha(pixel(3, 316)));

		// The stroke goes through the view's centre, and (120,160) in the result bitmap is the
		// pixel expected to be cleared by it.
		float centerX = editor.canvasView.getWidth() / 2f;
		float centerY = editor.canvasView.getHeight() / 2f;
		erase(centerX, centerY);
		assertEquals(0, Color.alpha(pixel(120, 160)));
		// Undo brings the erased pixel back to full alpha, 255.
		editor.onPointSelected(editor.config.undoIcon);
		assertEquals(255, Color.alpha(pixel(120, 160)));
		erase(centerX, centerY);
		// In this config, eraseIcon carries the ok drawable and done label; selecting it saves the
		// head and finishes with RESULT_OK.
		editor.onPointSelected(editor.config.eraseIcon);

		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		String headId = shadowOf(editor).getResultIntent().getStringExtra("headId");
		assertNotNull(ResourceDatabase.getInstance().getHead(headId));
		String uri = ResourceDatabase.getInstance().getHead(headId).getHeadPose(com.ixneren.vc.android.common.actor.Pose.FRONT).getUri();
		// The pose uri is appended directly to the image folder path.
		try (FileInputStream in = new FileInputStream(StoragePaths.getImageDir() + uri)) {
			Bitmap saved = BitmapFactory.decodeStream(in);
			// The saved image keeps the hole at (120,160) while red remains at (120,60), above the
			// stroke.
			assertEquals(0, Color.alpha(saved.getPixel(120, 160)));
			assertEquals(Color.RED, saved.getPixel(120, 60));
		}
	}
}
