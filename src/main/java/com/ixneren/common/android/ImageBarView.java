package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar showing one image that is split into a number of equal side-by-side parts, one of which
 * can be selected by a tap. Selection -1 means none. While disabled the bar ignores taps, and
 * with the image hidden only the background shows.
 */
public class ImageBarView extends View {
	private Bitmap image = null;
	/**
	 * count is a divisor in onDraw, so setImage needs at least 1.
	 */
	private int count = 1;
	private int selection = -1;
	private boolean showImage = true;
	private ImageBarListener listener = null;
	private Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint dimPaint = new Paint();
	private Rect sourceRect = new Rect();
	private RectF destRect = new RectF();

	public ImageBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		selectionPaint.setStyle(Paint.Style.STROKE);
		selectionPaint.setStrokeWidth(4);
		selectionPaint.setColor(BitmapHelper.ACCENT_COLOR);
		dimPaint.setColor(Color.argb(140, 0, 0, 0));
	}

	/**
	 * @param resId drawable holding all the parts side by side
	 * @param count the number of parts
	 */
	public void setImage(int resId, int count) {
		this.image = BitmapHelper.loadBitmap(getResources(), resId);
		// The selection is kept. If it falls outside the new count, no frame is drawn.
		this.count = count;
		invalidate();
	}

	public void setOnSelectListener(ImageBarListener listener) {
		this.listener = listener;
	}

	public int getSelection() {
		return selection;
	}

	public void setSelection(int selection) {
		this.selection = selection;
		invalidate();
	}

	public void setShowImage(boolean showImage) {
		this.showImage = showImage;
		invalidate();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (image == null || !showImage) {
			return;
		}
		// The image is scaled to the view's width, keeping its aspect ratio, and centred vertically.
		float scale = (float) getWidth() / image.getWidth();
		// For example, width 300 and a 100x20 image give scale 3 and height 60. In a view 100
		// high, top is 20.
		float top = (getHeight() - image.getHeight() * scale) / 2;
		sourceRect.set(0, 0, image.getWidth(), image.getHeight());
		destRect.set(0, top, getWidth(), top + image.getHeight() * scale);
		canvas.drawBitmap(image, sourceRect, destRect, imagePaint);

		// While disabled, the image is dimmed and no selection frame is shown.
		if (!isEnabled()) {
			canvas.drawRect(destRect, dimPaint);
		} else if (selection >= 0 && selection < count) {
			float partWidth = (float) getWidth() / count;
			// The 4 px stroke is centred on its edges, so a 2 px inset keeps the frame inside its
			// part.
			canvas.drawRect(selection * partWidth + 2, destRect.top + 2, (selection + 1) * partWidth - 2,
					destRect.bottom - 2, selectionPaint);
		}
	}

	/**
	 * A tap selects the part under the finger and tells the listener, also when the same part is
	 * tapped again.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getWidth() == 0) {
			// The event is not consumed, so a disabled bar lets it pass on.
			return false;
		}
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			// For example, width 300, count 3 and x 250 give 2. The clamp catches x at or past the
			// edges.
			int index = (int) (event.getX() * count / getWidth());
			index = Math.max(0, Math.min(count - 1, index));
			setSelection(index);
			if (listener != null) {
				listener.onIndexChanged(index);
			}
		}
		// Consuming DOWN is what makes the later UP arrive here.
		return true;
	}
}
