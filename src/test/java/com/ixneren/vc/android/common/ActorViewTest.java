/*
 * Installs the resource database, loads the "actor.tom" actor, and lays out and draws an ActorView
 * at 480×360. It then reads the view's private layout, bitmaps and matrices by reflection. The
 * asserts check that the head's connector sits on the body's connector, and that the mouth and eye
 * anchors land on the head's mouth and eye points. Anchor points are stored as fractions of a
 * part's width and height. Heights are derived as width divided by aspect ratio.
 */
package com.ixneren.vc.android.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.ixneren.vc.android.common.actor.Actor;
import com.ixneren.vc.android.common.actor.Body;
import com.ixneren.vc.android.common.actor.Pose;
import com.ixneren.vc.android.common.actor.DbExtensionInstaller;
import com.ixneren.vc.android.common.actor.Eyes;
import com.ixneren.vc.android.common.actor.Head;
import com.ixneren.vc.android.common.actor.HeadPose;
import com.ixneren.vc.android.common.actor.Mouth;
import com.ixneren.vc.android.common.actor.ResourceDatabase;
import com.ixneren.vc.android.common.actor.StoragePaths;
import com.ixneren.vc.cards.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActorViewTest {
	/**
	 * Each test instance gets its own view, created with no attributes.
	 */
	private final ActorView view = new ActorView(RuntimeEnvironment.getApplication(), null);

	/**
	 * Fields are read by name at run time, so renaming one in ActorView breaks this test only when
	 * it runs.
	 */
	private Object field(String name) throws Exception {
		Field field = ActorView.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(view);
	}

	/** Where the view draws the given point (in fractions of the image) of one of its images. */
	private float[] drawnAt(String bitmap, String matrix, float x, float y) throws Exception {
		Bitmap image = (Bitmap) field(bitmap);
		// The fraction is scaled to the bitmap's pixels and then mapped in place through the
		// matrix into view coordinates.
		float[] point = {x * image.getWidth(), y * image.getHeight()};
		((Matrix) field(matrix)).mapPoints(point);
		return point;
	}

	@Test
	public void placesTheHeadOnTheBodyAndTheEyesAndMouthOnTheHead() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Storage paths are set and the temp folder is reset before the extension is installed,
		// and the database is read only afterwards.
		StoragePaths.init(app.getExternalFilesDir(null));
		StoragePaths.resetTempDir();
		DbExtensionInstaller.installApkExtension(app, null);
		ResourceDatabase db = ResourceDatabase.getInstance();
		Actor actor = db.getActor("actor.tom");
		Body body = db.getBody(actor.getBodyId());
		Head head = db.getHead(actor.getHeadId());
		// The expected positions use the FRONT pose, so they hold only while the view draws that
		// pose.
		HeadPose pose = head.getHeadPose(Pose.FRONT);
		Mouth mouth = db.getMouthOf(head);
		Eyes eyes = db.getEyesOf(head);

		ActorConfig config = new ActorConfig();
		config.ornamentResId = R.drawable.splash_logo;
		config.sliderThumbResId = R.drawable.time_handle;
		config.maxIconResId = R.drawable.is_larger;
		config.minIconResId = R.drawable.is_smaller;
		view.setConfig(config);
		view.setActor(actor);
		// The layout gives the view its size and the draw fills the fields that are read below;
		// without them the fields would not reflect this size.
		view.layout(0, 0, 480, 360);
		view.draw(new Canvas(Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888)));

		FaceLayoutCalculator layout = (FaceLayoutCalculator) field("layout");
		// The head height is derived as width / aspect ratio; for example, a width of 200 and a
		// ratio of 0.8 give a height of 250.
		float headHeight = layout.headWidth / pose.getAspectRatio();
		// the head's connector sits on the body's
		assertEquals(layout.bodyLeft + body.getHconX() * layout.bodyWidth, layout.headLeft + pose.getHconX() * layout.headWidth, 0.01f);
		assertEquals(layout.bodyTop + body.getHconY() * layout.bodyWidth / body.getAspectRatio(),
				layout.headTop + pose.getHconY() * headHeight, 0.01f);
		// the mouth and the eyes are centred on the head's mouth and eye points, and drawn there
		float mouthX = layout.headLeft + pose.getMcX() * layout.headWidth;
		float mouthY = layout.headTop + pose.getMcY() * headHeight;
		assertEquals(mouthX, layout.mouthLeft + mouth.getCx() * layout.mouthWidth, 0.01f);
		assertEquals(mouthY, layout.mouthTop + mouth.getCy() * layout.mouthWidth / mouth.getAspectRatio(), 0.01f);
		// drawnAt checks that the mouth matrix puts the anchor where the layout numbers place it,
		// not only that the numbers agree.
		assertArrayEquals(new float[] {mouthX, mouthY}, drawnAt("mouthBitmap", "mouthMatrix", mouth.getCx(), mouth.getCy()), 0.01f);
		float eyesX = layout.headLeft + pose.getIcX() * layout.headWidth;
		float eyesY = layout.headTop + pose.getIcY() * headHeight;
		// The eyes are anchored by their default connector point rather than their centre.
		assertEquals(eyesX, layout.eyesLeft + eyes.getDefaultHconX() * layout.eyesWidth, 0.01f);
		assertEquals(eyesY, layout.eyesTop + eyes.getDefaultHconY() * layout.eyesWidth / eyes.getAspectRatio(), 0.01f);
		assertArrayEquals(new float[] {eyesX, eyesY}, drawnAt("eyesBitmap", "eyesMatrix", eyes.getDefaultHconX(), eyes.getDefaultHconY()), 0.01f);
	}
}
