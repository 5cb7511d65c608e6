/*
 * IconStrip keeps one IconItem for each point passed to setIcons. layoutIcons lays them out on
 * each set and on each size change, and onDraw draws from that layout. Items are matched by the
 * identity of the IntPoint objects given to setIcons, so setEnabled and setChecked must receive
 * those same objects. pressedIndex is the only touch state: a down sets it, and moving off the
 * icon, releasing or cancelling clears it.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of icons, each given as an IntPoint of (drawable id, label string id). The icons share the
 * width equally, each drawn above its label. A tap on an enabled icon is passed to the listener;
 * disabled icons are drawn faded and ignore taps, unchecked icons are drawn gray.
 */
public class IconStrip extends View {
	private IconItem[] items = new IconItem[0];
	private PointListener listener = null;
	/**
	 * -1 means no icon is pressed. onDraw puts a rounded highlight behind the cell whose index
	 * matches.
	 */
	private int pressedIndex = -1;
	private Paint iconPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/**
	 * Alpha 80 out of 255 draws disabled icons faded.
	 */
	private Paint disabledPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Paint pressedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Rect textBounds = new Rect();
	private RectF iconRect = new RectF();
	/**
	 * All labels share this baseline, which layoutIcons computes.
	 */
	private int textBaselineY;

	public IconStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		disabledPaint.setAlpha(80);
		pressedPaint.setColor(Color.argb(180, 255, 128, 0));
		textPaint.setColor(Color.WHITE);
	}

	public void setIcons(IntPoint[] points) {
		Resources res = getResources();
		items = new IconItem[points.length];
		for (int i = 0; i < points.length; i++) {
			// x is the drawable id and y is the label string id. The label text is resolved once,
			// here.
			IconItem item = new IconItem(this, points[i], res.getString(points[i].y));
			item.source = BitmapHelper.loadBitmap(res, points[i].x);
			item.index = i;
			items[i] = item;
		}
		// Clears any press, because the old index may not exist in the new array.
		pressedIndex = -1;
		// If the width is still 0, layoutIcons does nothing and onSizeChanged lays the icons out
		// later.
		layoutIcons();
		invalidate();
	}

	public void setOnIconClickListener(PointListener listener) {
		this.listener = listener;
	}

	public void setEnabled(IntPoint point, boolean enabled) {
		IconItem item = findItem(point);
		if (item != null) {
			item.setDisabled(!enabled);
			invalidate();
		}
	}

	public void setChecked(IntPoint point, boolean checked) {
		IconItem item = findItem(point);
		if (item != null) {
			item.setSelected(checked);
			invalidate();
		}
	}

	private IconItem findItem(IntPoint point) {
		for (int i = 0; i < items.length; i++) {
			// Compares references, so an equal but separate IntPoint finds nothing and the call
			// does nothing.
			if (items[i].point == point) {
				return items[i];
			}
		}
		return null;
	}

	/**
	 * Each icon gets an equal share of the width; the picture fills the top 70% of the height
	 * with its aspect ratio kept, and the label sits below it.
	 */
	private void layoutIcons() {
		int w = getWidth();
		int h = getHeight();
		// Until the first layout, bounds stay null. onDraw then skips the item, and indexAt treats
		// the spot as empty.
		if (w == 0 || items.length == 0) {
			return;
		}

		// With width 300, three items and height 100, each cell is 100 wide, the icon area is 70
		// high and the text size is 22.
		float cellWidth = (float) w / items.length;
		int iconHeight = (int) (0.7f * h);
		textPaint.setTextSize(0.22f * h);
		// ascent is negative, so the baseline lies one ascent below the icon area. An ascent of
		// -20 gives a baseline of 90.
		textBaselineY = (int) (iconHeight - textPaint.ascent());

		for (int i = 0; i < items.length; i++) {
			IconItem item = items[i];
			item.bounds = new RectF(i * cellWidth, 0, (i + 1) * cellWidth, h);
			item.height = iconHeight;
			// Keeps the aspect ratio with integer math. A 64×32 bitmap at icon height 70 would be
			// 140 wide, which is more than a 100 cell, so it becomes 100 wide and 50 high.
			item.width = iconHeight * item.source.getWidth() / item.source.getHeight();
			if (item.width > cellWidth) {
				item.width = (int) cellWidth;
				item.height = (int) (cellWidth * item.source.getHeight() / item.source.getWidth());
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutIcons();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < items.length; i++) {
			IconItem item = items[i];
			if (item.bounds == null) {
				continue;
			}
			if (i == pressedIndex) {
				canvas.drawRoundRect(item.bounds, 3, 3, pressedPaint);
			}
			iconRect.left = item.bounds.centerX() - item.width / 2f;
			// Centres the picture vertically within the top 70% of the view.
			iconRect.top = (0.7f * getHeight() - item.height) / 2f;
			iconRect.right = iconRect.left + item.width;
			iconRect.bottom = iconRect.top + item.height;
			canvas.drawBitmap(item.getBitmap(), null, iconRect, item.disabled ? disabledPaint : iconPaint);

			textPaint.getTextBounds(item.label, 0, item.label.length(), textBounds);
			canvas.drawText(item.label, item.bounds.centerX() - textBounds.width() / 2f, textBaselineY, textPaint);
		}
	}

	private int indexAt(float x) {
		for (int i = 0; i < items.length; i++) {
			// The right edge is exclusive, so a touch on a shared edge belongs to the next cell.
			if (items[i].bounds != null && x >= items[i].bounds.left && x < items[i].bounds.right) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * An icon is clicked when the finger goes down and comes up on the same enabled icon.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The mask removes the pointer index bits that multi-touch events carry.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		int index = indexAt(event.getX());
		if (action == MotionEvent.ACTION_DOWN) {
			// A down on a disabled icon or on empty space records no press, so its release clicks
			// nothing.
			pressedIndex = (index != -1 && !items[index].disabled) ? index : -1;
			invalidate();
		} else if (action == MotionEvent.ACTION_MOVE) {
			// Sliding off the pressed icon cancels the press for the whole gesture. Sliding back
			// onto it does not restore the press.
			if (index != pressedIndex && pressedIndex != -1) {
				pressedIndex = -1;
				invalidate();
			}
		} else if (action == MotionEvent.ACTION_UP) {
			if (pressedIndex != -1 && index == pressedIndex && listener != null) {
				listener.onPointSelected(items[pressedIndex].point);
			}
			pressedIndex = -1;
			invalidate();
		} else if (action == MotionEvent.ACTION_CANCEL) {
			pressedIndex = -1;
			invalidate();
		}
		// Consuming every event keeps the rest of the gesture coming to this view after the down.
		return true;
	}
}
