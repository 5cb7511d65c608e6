/*
 * Draws one or more side-by-side wheels of text labels and lets the user drag or fling the touched
 * column to pick a row. Each WheelState keeps its labels, pixel edges, scroll offset and selected
 * index, and row i is centred at offset (i + 2) * itemHeight. GestureDetector callbacks move only
 * the selected column, and a Scroller advanced in onDraw runs flings and snap-backs. When a
 * gesture settles, the column snaps to the nearest row and the WheelListener, if set, gets the
 * column and index.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;

public class WheelView extends View implements GestureDetector.OnGestureListener {
	/**
	 * Column that touch, scroll, fling and snap act on; chosen in onDown.
	 */
	private int selectedColumn;
	private GestureDetector gestureDetector;
	private Scroller scroller;
	/**
	 * Set by onFling so that onDraw snaps and reports once the fling stops; cleared by onDown.
	 */
	private boolean snapPending;
	private float textSize;
	private float padding;
	private float itemHeight;
	private Rect bounds;
	private Rect clipRect = new Rect();
	
	/**
	 * Added to a row's y to get the drawText baseline, so the glyphs sit roughly centred on that
	 * y.
	 */
	private float baselineOffset;
	private int centerY;

	private Drawable backgroundDrawable;
	private Drawable overlayDrawable;
	private int visibleItemCount;
	private Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Rect selectionRect;
	private Rect shadowRect;
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * x positions of the lines between columns, one fewer than the columns; null for a single
	 * column.
	 */
	private int[] separators = null;
	private Paint separatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint separatorFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private WheelState[] columns;
	
	private WheelListener wheelListener;

	static final ArrayList emptyList = new ArrayList();
	
	/**
	 * Must be called before the view first draws, since onDraw uses both drawables without a null
	 * check.
	 */
	public void setConfig(WheelDrawables config) {
		backgroundDrawable = this.getResources().getDrawable(config.backgroundResId);
		overlayDrawable = this.getResources().getDrawable(config.overlayResId);
	}
	
	public void setOnWheelListener(WheelListener wheelListener) {
		this.wheelListener = wheelListener;
	}
		
	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		shadowPaint.setColor(Color.rgb(40, 40, 40));
		shadowPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.OUTER));
		
		textPaint.setColor(Color.rgb(30, 30, 30));
		
		separatorFillPaint.setColor(Color.argb(60, 64, 64, 64));
		separatorFillPaint.setStyle(Paint.Style.FILL);		
		separatorPaint.setColor(Color.argb(200, 0, 0, 0));
		separatorPaint.setStyle(Paint.Style.FILL);
		
		setTextSize(22);
		
		gestureDetector = new GestureDetector(this);
		scroller = new Scroller(context);
		setColumns(1);
	}
	
	/**
	 * Replaces every column and drops its labels and selection, so labels must be set afterwards;
	 * values below 1 become 1. Before the first layout, bounds is still null, so the relayout
	 * waits for onSizeChanged.
	 */
	public void setColumns(int n) {
		if (n < 1) {
			n = 1;
		}
		columns = new WheelState[n];
		for (int i=0; i<n; i++) {
			columns[i] = new WheelState();
		}
		if (n == 1) {
			separators = null;
		} else {
			separators = new int[n-1];
		}
		if (getWidth() > 0) {
			layoutColumns();
			invalidate();
		}
	}
	
	/**
	 * Copies the list, so later changes to it do not show; neither overload redraws or moves the
	 * offset.
	 */
	public void setColumnLabels(int column, ArrayList labels) {
		columns[column].values = new ArrayList(labels);
	}
	
	public void setColumnLabels(int column, String[] labels) {
		columns[column].values = new ArrayList(labels.length);
		for (int i=0; i<labels.length; i++) {
			columns[column].values.add(labels[i]);
		}
	}
	
	/**
	 * Takes density-independent units: 22 at density 2.0 gives 44 px text, 26.4 px padding and a
	 * 70.4 px row.
	 */
	public void setTextSize(int textSize) {
		this.textSize = getResources().getDisplayMetrics().density * textSize;
		
		textPaint.setTextSize(this.textSize);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		baselineOffset = -textPaint.ascent() - textPaint.descent()/2 - this.textSize/2;
		padding = this.textSize * 0.6f;
		itemHeight = this.textSize + padding;
			
		
		if (getWidth() > 0) {
			updateBounds();
			invalidate();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		
		// While the Scroller runs, each frame applies its position and asks for another frame.
		// When a fling ends, the pending snap starts a second scroll and the listener is told.
		if (scroller.computeScrollOffset()) {
			setScrollOffset(scroller.getCurrY());
			invalidate();
		} else if (snapPending) {
			snapPending = false;
			startSnapAnimation();
			notifySelection();
		}
		
		clipRect.top = bounds.top;
		clipRect.bottom = bounds.bottom;
		//Big boxes
		
		if (separators != null) {
			for (int i=0; i<separators.length; i++) {
				int x = separators[i];
				clipRect.left = x - 4;
				clipRect.right = clipRect.left + 8;
				canvas.drawRect(clipRect, separatorFillPaint);
				
				clipRect.left = x - 1;
				clipRect.right = clipRect.left + 2;
				canvas.drawRect(clipRect, separatorPaint);
			}
		}
		
		for (int column=0; column<columns.length; column++) {
			WheelState wheelState = columns[column];
			if (wheelState.values.isEmpty()) {
				continue;
			}	
			
			clipRect.left = wheelState.left;
			clipRect.right = wheelState.right;
			canvas.save(Canvas.CLIP_SAVE_FLAG);
			canvas.clipRect(clipRect);
			
			// firstIndex is the row nearest the offset and firstOffset its distance from the
			// centre. Rows are drawn upward from it, itself included, then downward, stopping at
			// either end of the list or after visibleItemCount rows.
			int firstIndex = getIndexAtOffset(column);
			float firstOffset = getOffsetForIndex(column, firstIndex) - wheelState.scrollOffset;
									
			for (int i=0; i<=visibleItemCount; i++) {
				int index = firstIndex - i;
				if (index < 0) {
					break;
				} 
					
				drawLabel(canvas, (String) wheelState.values.get(index), clipRect.left, firstOffset - i*itemHeight);
			}
			
			for (int i=1; i<=visibleItemCount; i++) {
				int index = firstIndex + i;
				if (index >= wheelState.values.size()) {
					break;
				}
					
				drawLabel(canvas, (String) wheelState.values.get(index), clipRect.left, firstOffset + i*itemHeight);								
			}
			
			canvas.restore();
		}
		
		// Background, shadow and overlay go on top of the labels; the shadow is clipped to a 10 px
		// strip below the selection band.
		backgroundDrawable.setBounds(bounds);
		backgroundDrawable.draw(canvas);
		
		canvas.save(Canvas.CLIP_SAVE_FLAG);
		canvas.clipRect(shadowRect);
		canvas.drawRect(selectionRect, shadowPaint);
		canvas.restore();
		
		overlayDrawable.setBounds(selectionRect);
		overlayDrawable.draw(canvas);
	}
	
	private void setScrollOffset(float newScrollOffset) {
		WheelState column = columns[selectedColumn];

		float oldScrollOffset = column.scrollOffset;
		// With 10 labels and itemHeight 50 the range is 0..700 while rows sit at 100..550, so a
		// drag can overshoot both ends before the snap.
		newScrollOffset = Math.max(0, Math.min(getColumnHeight(selectedColumn), newScrollOffset));
		if (newScrollOffset != oldScrollOffset) {
			column.scrollOffset = newScrollOffset;
			invalidate();
		}
	}
	
	private int getColumnHeight(int column) {
		return (int)(itemHeight * (columns[column].values.size() + 2 + 2));
	}
	
	private void scrollBy(float scrollDelta) {
		if (scrollDelta != 0) {
			setScrollOffset(columns[selectedColumn].scrollOffset + scrollDelta);
		}
	}
	
	/**
	 * Inverse of getOffsetForIndex, rounded and clamped: with itemHeight 50, offset 260 gives
	 * round(5.2 - 2) = 3, and offset 0 gives 0.
	 */
	private int getIndexAtOffset(int columnIndex) {
		WheelState wheelState = columns[columnIndex];

		int index = Math.round(wheelState.scrollOffset / itemHeight - 2);
		index = Math.max(0, Math.min(wheelState.values.size() - 1, index));
		return index;
	}
	
	/**
	 * The index is clamped to the labels first; with no labels, min(-1, i) then max(0, ...) yields
	 * 0, so the offset is 2 * itemHeight.
	 */
	private float getOffsetForIndex(int columnIndex, int index) {
		WheelState wheelState = columns[columnIndex];
		
		float offset = index;
		offset = Math.max(0, Math.min(wheelState.values.size() - 1, offset));		
		offset += 2;
		offset *= itemHeight;
		return offset;
	}
	
	public void setSelectedIndex(int column, int selectedIndex) {
		WheelState wheelState = columns[column];
		wheelState.selected = selectedIndex;
		wheelState.scrollOffset = getOffsetForIndex(column, selectedIndex);
		invalidate();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		bounds = new Rect(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
		centerY = bounds.top + bounds.height()/2;
		
		int hor = getPaddingLeft()/4;
		int ver = (int)(itemHeight/2  + 4);
		
		selectionRect = new Rect(getPaddingLeft()-hor, centerY-ver, w-getPaddingRight()+hor, centerY+ver);		
		shadowRect = new Rect(getPaddingLeft()-hor, centerY+ver, w-getPaddingRight()+hor, centerY+ver+10);	
		updateBounds();
		layoutColumns();
	}
	
	private void updateBounds() {
		centerY = bounds.top + bounds.height()/2;
		int hor = getPaddingLeft()/4;
		int ver = (int)(itemHeight/2  + 4);
		
		selectionRect = new Rect(bounds.left-hor, centerY-ver, bounds.right+hor, centerY+ver);		
		shadowRect = new Rect(selectionRect.left, centerY+ver, selectionRect.right, centerY+ver+10);		
		
		// Half the content height in rows plus two: height 300 with itemHeight 50 gives 5 rows on
		// each side.
		visibleItemCount = (int)(bounds.height()/2/itemHeight) + 2;
	}
	
	private void drawLabel(Canvas canvas, String label, float x, float y) {
		canvas.drawText(label, x, centerY + y + baselineOffset, textPaint);
	}

	/**
	 * Splits the width inside 2 px margins equally, inset 4 px per column and 8 px after a
	 * separator. For bounds 0..400 and two columns, w is 198, the columns are 6..196 and 208..394,
	 * and the separator is at 200. Each offset is reset to centre the selected row.
	 */
	private void layoutColumns() {
		int clipL = bounds.left + 2;
		int clipR = bounds.right - 2;
		
		int w = (clipR - clipL) / columns.length;


		for (int i=0; i<columns.length; i++) {
			WheelState wheelState = columns[i];
			wheelState.left = clipL + i*w + 4;
			if (i > 0) {
				wheelState.left += 4;
			}
			wheelState.right = clipL + (i+1)*w - 4;
			
			if (i > 0) {
				separators[i-1] = clipL + i*w;
			}
			
			wheelState.scrollOffset = getOffsetForIndex(i, wheelState.selected);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = gestureDetector.onTouchEvent(event);
		// A fling has already started the Scroller inside the detector, so only a release without
		// a fling snaps and notifies here.
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP && scroller.isFinished()) {
			startSnapAnimation();
			notifySelection();
		}
		return result;
	}
	
	/**
	 * Scrolls from the current offset to the nearest row over 300 ms; offset 260 with itemHeight
	 * 50 gives dy = 250 - 260 = -10.
	 */
	private void startSnapAnimation() {
		WheelState wheelState = columns[selectedColumn];
		
		int index = getIndexAtOffset(selectedColumn);
		int dy = (int)(getOffsetForIndex(selectedColumn, index) - wheelState.scrollOffset);
		scroller.startScroll(0, (int)wheelState.scrollOffset, 0, dy, 300);
		invalidate();
	}
	
	/**
	 * Called right after startSnapAnimation, so the reported index is the row the snap is heading
	 * to.
	 */
	private void notifySelection() {
		int index = getIndexAtOffset(selectedColumn);
		WheelState wheelState = columns[selectedColumn];
		wheelState.selected = index;
		if (wheelListener != null) {			
			wheelListener.onItemSelected(selectedColumn, index);
		}
	}

	/**
	 * Stops any fling or snap and cancels a pending one, then takes the first column whose right
	 * edge is at or past x. Gaps go to the column on their right, and x past the last edge goes to
	 * the last column. Returning true keeps the gesture coming.
	 */
	public boolean onDown(MotionEvent e) {
		scroller.forceFinished(true);
		snapPending = false;

		int x = (int)e.getX();
		int column = -1;
		
		for (int i=0; i<columns.length; i++) {
			if (x <= columns[i].right) {
				column = i;
				break;
			}
		}
		if (column == -1) {
			column = columns.length - 1;
		}
		selectedColumn = column;
		
		if (wheelListener != null) {
			wheelListener.onColumnTouched(column);
		}
		
		return true;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		WheelState wheelState = columns[selectedColumn];
		snapPending = true;
		// velocityY is negated because an upward fling must raise the offset, and it is damped by
		// 1.5 as in onScroll.
		scroller.fling(0, (int)wheelState.scrollOffset, 0, (int)(-velocityY/1.5f), 0, 0, 0, getColumnHeight(selectedColumn));
		invalidate();
		return true;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// distanceY is positive when the finger moves up; a 30 px drag scrolls 20 px.
		scrollBy(distanceY/1.5f);
		return true;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
