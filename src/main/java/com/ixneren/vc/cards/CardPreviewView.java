/*
 * Previews an actor so that its head placement and size can be adjusted. setCard must come first:
 * it copies the actor's head connection factors and loads the body, head, mouth and eyes images,
 * and onDraw draws nothing until then. onSizeChanged sets the frame that onDraw fits everything
 * into through FaceLayoutCalculator. onDraw also steps any running zoom and records headBounds,
 * which onTouchEvent checks to start a drag. A drag only shifts the drawing until the finger
 * lifts, and then it is folded into pivotX and pivotY.
 */
package com.ixneren.vc.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.ixneren.vc.android.common.FaceLayoutCalculator;
import com.ixneren.vc.android.common.actor.Actor;
import com.ixneren.vc.android.common.actor.Body;
import com.ixneren.vc.android.common.actor.Pose;
import com.ixneren.vc.android.common.actor.Eyes;
import com.ixneren.vc.android.common.actor.EyesPose;
import com.ixneren.vc.android.common.actor.Head;
import com.ixneren.vc.android.common.actor.HeadPose;
import com.ixneren.vc.android.common.actor.Mouth;
import com.ixneren.vc.android.common.actor.MouthPose;
import com.ixneren.vc.android.common.actor.ResourceDatabase;
import com.ixneren.vc.android.common.actor.ResourceImageManager;

/**
 * Shows an actor's body with its head, fitted into the view. The head can be dragged to another
 * place on the body and zoomed; scale, pivotX and pivotY hold the result, and modified tells
 * whether anything was changed.
 */
class CardPreviewView extends View {
	/**
	 * Set by a zoom or by a finished drag, and never cleared in this class.
	 */
	boolean modified = false;
	/**
	 * Factor on the actor's head size; starts at 1.
	 */
	float scale = 1.0f;
	/**
	 * Head connection factors, as the actor stores them.
	 */
	float pivotX;
	float pivotY;

	private Actor actor;
	private Body body;
	private HeadPose headPose;
	private Mouth mouth;
	private Eyes eyes;
	private Bitmap bodyBitmap;
	private Bitmap headBitmap;
	private Bitmap mouthBitmap;
	private Bitmap eyesBitmap;

	private FaceLayoutCalculator layout = new FaceLayoutCalculator();
	private RectF frameRect = new RectF();
	private RectF headBounds = new RectF();
	private Matrix matrix = new Matrix();

	/**
	 * A zoomStartMillis of 0 means no zoom is running, and onDraw sets it back to 0 when the
	 * animation ends.
	 */
	private float zoomFrom;
	private float zoomTo;
	private long zoomStartMillis = 0;

	/**
	 * The drag deltas are 0 whenever no drag is running, so the translate in onDraw then has no
	 * effect.
	 */
	private boolean dragging = false;
	private float dragStartX;
	private float dragStartY;
	private float dragDeltaX;
	private float dragDeltaY;

	CardPreviewView(Context context) {
		super(context);
	}

	void setCard(Actor actor) {
		this.actor = actor;
		// Starts from the actor's stored values, so a card that is not changed keeps its
		// placement.
		pivotX = actor.getHconX();
		pivotY = actor.getHconY();

		ResourceDatabase db = ResourceDatabase.getInstance();
		body = db.getBody(actor.getBodyId());
		Head head = db.getHead(actor.getHeadId());
		headPose = head.getHeadPose(Pose.FRONT);
		mouth = db.getMouthOf(head);
		eyes = db.getEyesOf(head);

		bodyBitmap = ResourceImageManager.loadBitmap(body.getPose(Pose.FRONT).getUri());
		headBitmap = ResourceImageManager.loadBitmap(headPose.getUri());
		MouthPose mouthPose = db.getFlatMouth(head);
		// The mouth and eyes images are optional, and onDraw skips a null one.
		mouthBitmap = (mouthPose == null) ? null : ResourceImageManager.loadBitmap(mouthPose.getUri());
		EyesPose eyesPose = db.getOpenEyes(head);
		eyesBitmap = (eyesPose == null) ? null : ResourceImageManager.loadBitmap(eyesPose.getUri());
		invalidate();
	}

	/**
	 * Zooms the head by the factor over 300 ms.
	 */
	void startZoomAnimation(float factor) {
		zoomFrom = scale;
		// Starts from the current scale, so a zoom begun during another one continues from where
		// the head is; for example, factor 1.5 from scale 1 ends at 1.5.
		zoomTo = scale * factor;
		zoomStartMillis = System.currentTimeMillis();
		modified = true;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// a 5% margin on each side
		frameRect.set(0.05f * w, 0.05f * h, 0.95f * w, 0.95f * h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (actor == null) {
			return;
		}

		if (zoomStartMillis > 0) {
			// Elapsed share of 300 ms: after 150 ms, t is 0.5, so a zoom from 1 to 1.5 gives scale
			// 1.25. Each frame before the end asks for another, and the frame that reaches t 1
			// stops the animation.
			float t = (System.currentTimeMillis() - zoomStartMillis) / 300.0f;
			if (t >= 1) {
				t = 1;
				zoomStartMillis = 0;
			} else {
				invalidate();
			}
			scale = zoomFrom + (zoomTo - zoomFrom) * t;
		}

		// The zoom scale multiplies the body height ratio passed to the layout, which places all
		// the parts in frameRect using the current pivots.
		FaceLayoutCalculator.layoutFitted(layout, body, headPose, mouth, eyes, frameRect, actor.getBodyHeightRatio() * scale, pivotX, pivotY);

		drawPart(canvas, bodyBitmap, layout.bodyWidth, layout.bodyLeft, layout.bodyTop);

		// headBounds is the head before any drag, with its height taken from the bitmap's aspect
		// ratio: a 240x300 head drawn 120 wide is 150 high. It is set only here, so touches before
		// the first draw hit nothing.
		float headScale = layout.headWidth / headBitmap.getWidth();
		headBounds.set(layout.headLeft, layout.headTop, layout.headLeft + layout.headWidth, layout.headTop + headBitmap.getHeight() * headScale);

		// while dragging, the head and its parts follow the finger
		canvas.save();
		canvas.translate(dragDeltaX, dragDeltaY);
		drawPart(canvas, headBitmap, layout.headWidth, layout.headLeft, layout.headTop);
		if (eyesBitmap != null) {
			drawPart(canvas, eyesBitmap, layout.eyesWidth, layout.eyesLeft, layout.eyesTop);
		}
		if (mouthBitmap != null) {
			drawPart(canvas, mouthBitmap, layout.mouthWidth, layout.mouthLeft, layout.mouthTop);
		}
		canvas.restore();
	}

	private void drawPart(Canvas canvas, Bitmap bitmap, float width, float left, float top) {
		// Scales evenly so the bitmap is exactly width wide, then moves it; translating after
		// scaling keeps left and top in view pixels.
		float s = width / bitmap.getWidth();
		matrix.reset();
		matrix.postScale(s, s);
		matrix.postTranslate(left, top);
		canvas.drawBitmap(bitmap, matrix, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (headBounds.contains(x, y)) {
					dragging = true;
					dragStartX = x;
					dragStartY = y;
					return true;
				}
				// Refusing a down event outside the head means the rest of that gesture is not
				// delivered to this view.
				return false;
			case MotionEvent.ACTION_MOVE:
				if (dragging) {
					dragDeltaX = x - dragStartX;
					dragDeltaY = y - dragStartY;
					invalidate();
				}
				return dragging;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					// The head's connection point moves against the drag, as a share of the head
					// size, kept within 0.2 to 0.8 across and 0.4 to 1.2 down of the pose's own.
					pivotX = Math.min(0.8f, Math.max(0.2f, headPose.getHconX() * pivotX - dragDeltaX / headBounds.width())) / headPose.getHconX();
					pivotY = Math.min(1.2f, Math.max(0.4f, headPose.getHconY() * pivotY - dragDeltaY / headBounds.height())) / headPose.getHconY();
					dragging = false;
					// Clearing the deltas puts the drawing back on the layout, which now uses the
					// new pivots.
					dragDeltaX = 0;
					dragDeltaY = 0;
					modified = true;
					invalidate();
				}
				return true;
		}
		return false;
	}
}
