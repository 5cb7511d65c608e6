/*
 * A scrollable Android view that shows image groups as a grid of stacked thumbnails, and after a
 * tap on a group shows that group's items in their own grid with the group as a title tile. The
 * layout methods turn the view size into cell sizes and content positions. onDraw picks one of
 * three renderers (overview, group detail or zoom transition), and all three read the shared
 * scroll offset, tweens and layout fields. Touches pass through a GestureDetector, which scrolls
 * or flings via a Scroller, highlights the pressed tile and, on a tap, zooms into or out of a
 * group or reports an item to the listener. Missing thumbnails are loaded on demand by background
 * threads.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;

public class GalleryView extends View implements GestureDetector.OnGestureListener {

	/**
	 * Order in this list sets grid order, and selectedGroupIndex indexes into it.
	 */
	ArrayList<ItemGroup> groups = new ArrayList<ItemGroup>();
	// selected group index.
	// -1 means no group is selected.
	int selectedGroupIndex = -1;
	/**
	 * Layout metrics in pixels, recomputed by layoutItems from the view size; posX and posY values
	 * are content coordinates before scrollX is subtracted.
	 */
	int itemWidth;
	int rowHeight;
	int thumbWidth;
	int thumbHeight;
	int halfThumbWidth;
	int halfThumbHeight;
	int topMargin;
	int leftMargin;
	int textBaseline;
	float borderInset;
	/**
	 * Overview scroll limit, kept so zoomOutOfGroup can restore maxScrollX and zoomIntoGroup can
	 * start incoming tiles at this x.
	 */
	float scrollTargetX;
	/**
	 * Upper clamp for setScrollPosition and for flings; it switches between the overview extent
	 * and the detail extent.
	 */
	float maxScrollX;

	Paint borderPaint = new Paint();
	Paint selectionPaint = new Paint();
	Paint textPaint = new Paint();
	Paint backgroundPaint = new Paint();
	Matrix matrix = new Matrix();
	Rect textBounds = new Rect();
	Scroller scroller;
	GalleryListener onSelectListener = null;
	
	/**
	 * The three tables are read at the same index, chosen per stacked thumbnail from its title
	 * hash, so each one gets a stable tilt in degrees and a pixel offset across redraws; all have
	 * six entries, matching the modulus rotations.length.
	 */
	static private final int[] rotations = new int[] {8, -5, 4, -7, 4, -2};
	static private final int[] xOffsets = new int[] {-8, 16, -12, 4, 14, 8};
	static private final int[] yOffsets = new int[] {-2, -6, 10, -8, 4, -6};
	
	float scrollX = 0;
	/**
	 * Tile under the finger since onDown; cleared by scroll, fling or tap, and it may hold an
	 * ItemGroup.
	 */
	ImageItem pressedItem = null;
	Bitmap placeholderBitmap = null;
	
	/**
	 * While non-null, onDraw draws only the zoom transition of this item.
	 */
	ImageItem zoomedItem = null;
	Rect selectedItemTarget = null;
	/**
	 * Reset to 0 once the listener has been notified, so a finished zoom reports only once.
	 */
	long zoomStartTime = 0;
	long zoomEndTime = 0;
	Rect zoomSourceRect = new Rect();
	Rect zoomDestRect = new Rect();
	
	private static final Interpolator decelerateInterpolator = new DecelerateInterpolator();
	
	GestureDetector gestureDetector;
	
	public GalleryView(Context context) {
		this(context, null);
	}

	public GalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.WHITE);
		selectionPaint.setStyle(Paint.Style.STROKE);
		selectionPaint.setColor(Color.argb(200, 255, 95, 17));
		textPaint.setColor(Color.WHITE);
		backgroundPaint.setStyle(Paint.Style.FILL);

		// Long press is disabled so a held finger only scrolls or taps.
		gestureDetector = new GestureDetector(this);
		gestureDetector.setIsLongpressEnabled(false);
		
		scroller = new Scroller(context);
	}
	
	public void setOnSelectListener(GalleryListener listener) {
		onSelectListener = listener;		
	}
	
	public void setSelectedItemAnimateTarget(Rect rectInScreen) {
		this.selectedItemTarget = rectInScreen;
	}
	
	/**
	 * The selection survives only if a new group has the same title as the old selected one;
	 * otherwise the view returns to the overview. Layout runs here only once the view has a width,
	 * because before that onSizeChanged does it.
	 */
	public void setGroups(ArrayList<ItemGroup> groups) {
		String selectedGroupTitle = null;
		if (selectedGroupIndex != -1) {
			// The title must be read before the list is replaced, because the index refers to the
			// old list.
			selectedGroupTitle = this.groups.get(selectedGroupIndex).title;
		}
		this.groups = groups;
		selectedGroupIndex = -1;
		zoomedItem = null;
		if (selectedGroupTitle != null) {
			for (int i = 0; i < groups.size(); i++) {
				if (selectedGroupTitle.equals(groups.get(i).title)) {
					selectedGroupIndex = i;
					break;
				}
			}
		}
		
		int width = getWidth();
		if (width > 0) {
			layoutItems();
			if (selectedGroupIndex != -1) {
				layoutGroupDetail();
			}
			scroller.forceFinished(true);
			scrollX = 0;
			invalidate();
		}
	}

	/**
	 * Example for an 800x480 view: itemWidth 216, thumbnail 151x113, topMargin 21, font 23,
	 * titleMargin 12, rowHeight 190, leftMargin 32.
	 */
	private void layoutItems() {
		int width = getWidth();
		int height = getHeight();
		
		itemWidth = (int) (Math.min(width, height) * 0.45f);
		if (itemWidth > 400) {
			itemWidth = 400;
		}
		thumbWidth = (int) (itemWidth * 0.7f);
		// Dividing by 4/3 gives a 4:3 landscape thumbnail.
		thumbHeight = (int) (thumbWidth / (4f/3f));
		halfThumbWidth = thumbWidth / 2;
		halfThumbHeight = thumbHeight / 2;
		topMargin = (int)(itemWidth * 0.1f);
		int fontHeight = (int)(itemWidth * 0.11f);
		int titleMargin = (int)(itemWidth * 0.06f);
		
		textPaint.setTextSize(fontHeight);
		rowHeight = topMargin + fontHeight + titleMargin + thumbHeight  + topMargin;
		leftMargin = (itemWidth - thumbWidth) / 2;

		// ascent() is negative, so subtracting it places the baseline one ascent below the
		// thumbnail plus title margin.
		textBaseline = topMargin + thumbHeight  + titleMargin - (int)textPaint.ascent();
		
		borderInset = rowHeight * 0.008f;
		borderPaint.setStrokeWidth(2 * borderInset);
		selectionPaint.setStrokeWidth(4 * borderInset);
		
		// Rebuilt on each layout so the blank bordered placeholder always matches the current
		// thumbnail size.
		placeholderBitmap = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.RGB_565);
		Canvas c = new Canvas(placeholderBitmap);
		c.drawRect(borderInset, borderInset, thumbWidth - borderInset, thumbHeight - borderInset, borderPaint);
		
		// lay out groups in a grid, filling each row before moving to the next
		int rowCount = height / rowHeight;
		// With rowHeight 190, a 480px height gives 2 rows, and 5 groups give (5+1)/2 = 3 columns:
		// groups 0 to 2 fill row 0 and groups 3 and 4 fill row 1.
		int columnCount = (groups.size() + rowCount - 1) / rowCount;
		int column = 0, row = 0;
		for (int i = 0; i < groups.size(); i++) {
			ItemGroup group = groups.get(i);
			group.posX = column * itemWidth;
			group.posY = row * rowHeight;
			
			textPaint.getTextBounds(group.subtitle, 0, group.subtitle.length(), textBounds);
			group.textOffsetX = (itemWidth - textBounds.width()) / 2;
			
			column++;
			if (column == columnCount) {
				column = 0;
				row++;
			}
		}		
		
		// 3 columns of 216 minus half of 800 gives 248, so the last column's right edge can scroll
		// to the view centre; if the result is negative, setScrollPosition clamps every position
		// to 0.
		scrollTargetX = columnCount * itemWidth - width / 2;
		maxScrollX = scrollTargetX; 
	}

	/**
	 * Items fill each column top to bottom before moving right. In landscape column 0 holds the
	 * title and items start at column 1; in portrait row 0 holds the title band and items start at
	 * row 1. Example, 800x480 with 5 items: 2 rows, 3 columns, cells
	 * (1,0),(1,1),(2,0),(2,1),(3,0).
	 */
	private void layoutGroupDetail() {
		int width = getWidth();
		int height = getHeight();
		boolean portraitMode = width < height;
		
		ArrayList<ImageItem> items = groups.get(selectedGroupIndex).items;
		
		// lay out items in grid mode
		int rowCount = height / rowHeight;
		if (portraitMode) {
			// in portrait there is an empty slot to be filled by the title
			rowCount--;
		}
		int columnCount = (items.size() + rowCount - 1) / rowCount;
		int column = portraitMode ? 0 : 1, row = portraitMode ? 1 : 0;
		for (int i = 0; i < items.size(); i++) {
			ImageItem item = items.get(i);
			item.posX = column * itemWidth;
			item.posY = row * rowHeight;
			
			textPaint.getTextBounds(item.subtitle, 0, item.subtitle.length(), textBounds);
			item.textOffsetX = (itemWidth - textBounds.width()) / 2;
			
			row++;
			// In portrait the item rows are 1 to rowCount, below the title row.
			if (row == (portraitMode ? rowCount + 1 : rowCount)) {
				row = portraitMode ? 1 : 0;
				column++;
			}
		}		
		// The landscape title column adds one column: (3+1)*216-400 gives 464 in the example
		// above.
		maxScrollX = (columnCount + (portraitMode ? 0 : 1)) * itemWidth - width / 2;
	}

	/**
	 * Drops bitmap references for items from index 3 on in the selected group; the first three
	 * stay because the overview stack draws them.
	 */
	private void releaseThumbnails() {
		if (selectedGroupIndex != -1) {
			ArrayList<ImageItem> items = groups.get(selectedGroupIndex).items;
			for (int i = 3; i < items.size(); i++) {
				ImageItem item = items.get(i);
				if (item.bitmap != null) {
					item.bitmap = null;
				}
			}
		}
	}
	
	/**
	 * Clamps to the range 0 to maxScrollX and redraws only when the value changes.
	 */
	private void setScrollPosition(float scrollX) {
		 scrollX = Math.max(0, Math.min(maxScrollX, scrollX));
		 if (this.scrollX != scrollX) {
			 this.scrollX = scrollX;
			 invalidate();
		 }
	}
	
	private void scrollBy(float dx) {
		setScrollPosition(scrollX + dx);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// onDraw drives flings: each frame advances the Scroller, applies its x through the clamp
		// and asks for another frame while it runs.
		if (scroller.computeScrollOffset()) {
			float scrollX = scroller.getCurrX();
			setScrollPosition(scrollX);
			invalidate();
		}
		if (zoomedItem != null) {
			drawZoomTransition(canvas);
		} else if (selectedGroupIndex == -1) {
			drawOverview(canvas);		
		} else {
			drawGroupDetail(canvas);
		}
	}

	/**
	 * Each group is drawn as up to three tilted item thumbnails, then the group's own bitmap on
	 * top, a highlight if pressed, and its subtitle.
	 */
	private void drawOverview(Canvas canvas) {		
		int x, y;
		int scrollX = (int) this.scrollX;
		boolean stillAnimating = false;
		long now = System.currentTimeMillis();
		
		for (int i = 0; i < groups.size(); i++) {
			ItemGroup group = groups.get(i);			
			ArrayList<ImageItem> items = group.items;
			
			// draw triplet of image behind
			int tripletSize = Math.min(3, items.size());
			// Drawn from index 2 down to 0 so item 0 lies above the others, and the group bitmap
			// then covers them all.
			for (int j = tripletSize -1; j >= 0; j--) {
				ImageItem item = items.get(j);
				Bitmap bitmap = item.bitmap;
				if (bitmap == null) {
					bitmap = placeholderBitmap;
				}
				matrix.reset();
				// The mask clears the sign bit before the modulo, since hashCode can be negative;
				// adding j gives stack members with the same title different entries. Example: a
				// masked value of 13 gives 13 % 6 = 1, so tilt -5 and offset (16, -6).
				int randomIndex = ((item.title.hashCode() + j) & 0x00FFFFFF) % rotations.length;
				// Rotation is about the thumbnail centre: move the centre to the origin, rotate,
				// move back, then position.
				matrix.postTranslate(-thumbWidth / 2, -thumbHeight / 2);
				matrix.postRotate(rotations[randomIndex]);
				matrix.postTranslate(thumbWidth / 2, thumbHeight / 2);
				
				x = group.posX;
				y = group.posY;
				
				// Items without their own tween follow the group's tween.
				if (item.animation == null) {
					item.animation = group.animation;			
				}
									
				// animate!
				if (item.animation != null) {
					// A finished tween is cleared; otherwise the tween's value for now replaces
					// the layout position and another frame is needed.
					if (item.animation.isFinished(now)) {
						item.animation = null;						
					} else {
						PointF p = item.animation.interpolate(now, x, y);
						x = (int)p.x;
						y = (int)p.y;
						stillAnimating = true;
					}
				}
				matrix.postTranslate(x + leftMargin + xOffsets[randomIndex] - scrollX, 
						y + topMargin + yOffsets[randomIndex]);
				canvas.drawBitmap(bitmap, matrix, null);
			}
			
			// draw main image			
			Bitmap bitmap = group.bitmap;
			if (bitmap == null) {
				bitmap = placeholderBitmap;
				// The loading flag in loadThumbnail starts at most one load per item.
				loadThumbnail(group);
			}
			
			x = group.posX;
			y = group.posY;
			
			// animate!
			if (group.animation != null) {
				if (group.animation.isFinished(now)) {
					group.animation = null;
				} else {
					PointF p = group.animation.interpolate(now, x, y);
					x = (int)p.x;
					y = (int)p.y;
					stillAnimating = true;
				}
			}
			
			int xCorrected = x - scrollX + leftMargin;
			int yCorrected = y + topMargin;
			canvas.drawBitmap(bitmap, xCorrected, yCorrected, null);
			if (group == pressedItem) {
				canvas.drawRect(xCorrected, yCorrected, xCorrected + thumbWidth, yCorrected + thumbHeight, selectionPaint);
			}
			canvas.drawText(group.subtitle, group.textOffsetX + x - scrollX, textBaseline + y, textPaint);					
			
			// Any running tween seen so far requests another frame.
			if (stillAnimating) invalidate();
		}
	}

	private void drawGroupDetail(Canvas canvas) {
		int scrollX = (int) this.scrollX;
		boolean stillAnimating = false;
		long now = System.currentTimeMillis();
		int width = getWidth();
		int height = getHeight();
		boolean portraitMode = width < height;
		int x, y;
		// Portrait's title band is fixed across the full width; landscape's title column scrolls
		// with the content.
		if (portraitMode) {
			canvas.drawRect(0, 0, width, rowHeight, backgroundPaint);
		} else {
			canvas.drawRect(0-scrollX, 0, itemWidth - scrollX, height, backgroundPaint);
		}
				
		ItemGroup group = groups.get(selectedGroupIndex);
		
		for (int i = 0; i < group.items.size(); i++) {
			ImageItem item = group.items.get(i);

			// draw main image			
			Bitmap bitmap = item.bitmap;
			if (bitmap == null) {
				bitmap = placeholderBitmap;
				loadThumbnail(item);
			}
			
			x = item.posX;
			y = item.posY;
			
			// animate!
			if (item.animation != null) {
				if (item.animation.isFinished(now)) {
					item.animation = null;
				} else {
					PointF p = item.animation.interpolate(now, x, y);
					x = (int)p.x;
					y = (int)p.y;
					stillAnimating = true;
				}
			}
			
			int xCorrected = x - scrollX + leftMargin;
			int yCorrected = y + topMargin;
			canvas.drawBitmap(bitmap, xCorrected, yCorrected, null);
			if (item == pressedItem) {
				canvas.drawRect(xCorrected, yCorrected, xCorrected + thumbWidth, yCorrected + thumbHeight, selectionPaint);
			}

			canvas.drawText(item.subtitle, item.textOffsetX + x - scrollX, textBaseline + y, textPaint);					
		}					
		// draw title
		Bitmap bitmap = group.bitmap;
		if (bitmap == null) {
			bitmap = placeholderBitmap;
			loadThumbnail(group);
		}
		
		// The title tile's home is the content origin in both orientations; its tween comes from
		// the zoom in.
		x = 0;
		y = 0;
		
		// animate!
		if (group.animation != null) {
			if (group.animation.isFinished(now)) {
				group.animation = null;
			} else {
				PointF p = group.animation.interpolate(now, x, y);
				x = (int)p.x;
				y = (int)p.y;
				stillAnimating = true;
			}
		}
		
		int xCorrected = x - scrollX + leftMargin;
		int yCorrected = y + topMargin;
		canvas.drawBitmap(bitmap, xCorrected, yCorrected, null);
		canvas.drawText(group.subtitle, group.textOffsetX + x - scrollX, textBaseline + y, textPaint);
		if (group == pressedItem) {
			canvas.drawRect(xCorrected, yCorrected, xCorrected + thumbWidth, yCorrected + thumbHeight, selectionPaint);
		}
		
		if (stillAnimating) invalidate();
	}
	
	/**
	 * Progress is eased from 0 to 1 over 150 ms. Example: 75 ms gives t 0.5, which
	 * DecelerateInterpolator maps to 1-(1-0.5)^2 = 0.75; a source left of 248 and a target left of
	 * 48 then give 248 + 0.75*(48-248) = 98.
	 */
	private void drawZoomTransition(Canvas canvas) {
		long now = System.currentTimeMillis();
		int scrollX = (int) this.scrollX;
		float progress;
		if (now >= zoomEndTime) {
			progress = 1.0f;
			// Once time is up, progress stays 1 and the item remains drawn at the target; the
			// guard keeps the notification to one call.
			if (zoomStartTime > 0) {
				zoomStartTime = 0;
				notifyItemSelected(zoomedItem);				
			}
		} else {
			float t = (now - zoomStartTime) / 150f; // 150 = animation time
			progress = decelerateInterpolator.getInterpolation(t);
			invalidate();
		}
		// The whole thumbnail-sized area of the bitmap is scaled into the blended destination
		// rectangle.
		zoomSourceRect.left = 0;
		zoomSourceRect.top = 0;
		zoomSourceRect.right = thumbWidth;
		zoomSourceRect.bottom = thumbHeight;
		
		int leftSource = zoomedItem.posX + leftMargin - scrollX;
		int topSource = zoomedItem.posY + topMargin;
		// Linear blend from the thumbnail's on-screen rect at progress 0 to selectedItemTarget at 1.
		// The interpolator supplies the easing.
		zoomDestRect.left = (int) (leftSource + progress * (selectedItemTarget.left - leftSource));
		zoomDestRect.top = (int) (topSource + progress * (selectedItemTarget.top - topSource));
		int width = (int) (thumbWidth + progress * (selectedItemTarget.width() - thumbWidth));
		int height = (int) (thumbHeight + progress * (selectedItemTarget.height() - thumbHeight));
		zoomDestRect.right = zoomDestRect.left + width;
		zoomDestRect.bottom = zoomDestRect.top + height;
		Bitmap bitmap = zoomedItem.bitmap;
		if (bitmap == null) {
			bitmap = placeholderBitmap;
		}
		canvas.drawBitmap(bitmap, zoomSourceRect, zoomDestRect, null);		
	}
	
	/**
	 * Each new load gets its own thread and a redraw handler bound to this view, and it is given
	 * the current thumbnail size.
	 */
	private void loadThumbnail(ImageItem item) {
		if (!item.loading) {
			item.loading = true;
			GalleryRedrawHandler handler = new GalleryRedrawHandler(this);
			Thread t = new BitmapLoaderThread(this, handler, item, thumbWidth, thumbHeight, getResources());
			t.start();
		}		
	}
	
	/**
	 * Tweens are built before layoutGroupDetail overwrites item positions, so they capture the
	 * overview stack position. The group and its first three items share one tween from that spot,
	 * and the rest share one from above the top edge at scrollTargetX. A group not found by
	 * identity is ignored.
	 */
	public void zoomIntoGroup(ItemGroup item) {
		
		long now = System.currentTimeMillis();
		
		// find the index of the given group
		int index = -1;
		for (int i = 0; i < groups.size(); i++) {
			if (groups.get(i) == item) {
				index = i;		
				break;
			}
		}
		
		
		if (index == -1) {
			return;
		}
				
		// initialize animations:		
		// - for the top 3 items, base them on the tapped item 
		// - for the rest, move them in from off screen
		
		PointTween allTween = new PointTween(item.posX, item.posY, now, 350, decelerateInterpolator);
		item.animation = allTween;  
		ArrayList<ImageItem> items = item.items;
		// -rowHeight starts these tiles one full row above the visible area.
		PointTween tilesTween = new PointTween((int) scrollTargetX, -rowHeight, now, 350, decelerateInterpolator);
		for (int i = 0; i < items.size(); i++) {
			ImageItem otherItem = items.get(i);
			if (i < 3) {
				otherItem.animation = allTween;				
			} else {
				otherItem.animation = tilesTween;
			}
		}
		
		releaseThumbnails();
		scroller.forceFinished(true);		
		selectedGroupIndex = index;
		layoutGroupDetail();
		setScrollPosition(0);
		invalidate();
	}
	
	/**
	 * The first three items tween from their detail cells and the group from the title origin,
	 * while the other groups share one tween from below the left edge. Then the view returns to
	 * the overview scroll range at position 0.
	 */
	public void zoomOutOfGroup() {
		if (selectedGroupIndex != -1) {
			releaseThumbnails();
			long now = System.currentTimeMillis();
			
			// move out the images and the group			
			ItemGroup selectedGroup = groups.get(selectedGroupIndex);
			ArrayList<ImageItem> items = selectedGroup.items;
			for (int i = 0; (i < items.size() && i < 3); i++) {
				ImageItem item = items.get(i);
				item.animation = new PointTween(item.posX, item.posY, now, 350, decelerateInterpolator);				
			}
			selectedGroup.animation = new PointTween(0, 0, now, 350, decelerateInterpolator);
			
			// move out all the other groups
			PointTween groupTween = new PointTween(-itemWidth, getHeight(), now, 350, decelerateInterpolator);
			for (int i = 0 ; i < groups.size(); i++) {
				if (i != selectedGroupIndex) {
					groups.get(i).animation = groupTween;
				}
			}
			selectedGroupIndex = -1;
			zoomedItem = null;
			// layoutGroupDetail replaced this limit, so the overview's own limit is restored here.
			maxScrollX = scrollTargetX; 
			setScrollPosition(0);
			invalidate();
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutItems();
		if (selectedGroupIndex != -1) {
			layoutGroupDetail();
		}
		
		if (w >= h) {
			backgroundPaint.setShader(new LinearGradient(0, 0, rowHeight, 10, Color.rgb(60, 60, 60), Color.rgb(30, 30, 30), Shader.TileMode.CLAMP));
		} else {
			backgroundPaint.setShader(new LinearGradient(0, 0, 10, itemWidth, Color.rgb(60, 60, 60), Color.rgb(30, 30, 30), Shader.TileMode.CLAMP));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent event) {
		// Stopping the fling lets a touch catch moving content; returning true is what makes
		// GestureDetector receive the rest of the gesture.
		scroller.forceFinished(true);
		pressedItem = findItemAt(event.getX(), event.getY());
		invalidate(); // to show selection
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Velocity is negated because a leftward swipe must raise scrollX; the fling bounds match
		// setScrollPosition's clamp.
		scroller.fling((int) scrollX, 0, (int) -velocityX, 0, 0, (int)maxScrollX, 0, 0);
		pressedItem = null;
		invalidate();
		return true;
	}

	@Override
	public void onLongPress(MotionEvent event) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// distanceX is positive when the finger moves left, which scrolls content toward higher x.
		scrollBy(distanceX);	 
		pressedItem = null;
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		// do nothing
	}

	/**
	 * In the overview a tap opens the pressed group; in detail view a tap on the title leaves the
	 * group and a tap on an item reports it. Taps on empty space return false.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		if (pressedItem != null) {
			if (selectedGroupIndex == -1) {
				// In the overview findItemAt returns only groups, so this cast holds.
				zoomIntoGroup((ItemGroup) pressedItem);				
				if (onSelectListener != null) {					
					onSelectListener.onGroupSelected((ItemGroup)pressedItem);
				}
			} else {
				ItemGroup selectedGroup = groups.get(selectedGroupIndex);
				if (pressedItem == selectedGroup) {
					zoomOutOfGroup();
				} else {
					onItemTapped((ImageItem)pressedItem);
				}
			}
			pressedItem = null;
			invalidate(); // to remove selection
			return true;
		} else {
			return false;
		}		
	}

	private void notifyItemSelected(ImageItem item) {
		if (onSelectListener != null) {					
			onSelectListener.onItemSelected(item);
		}		
	}
	
	/**
	 * The zoom runs only if a target rectangle was set and the item is flagged selected;
	 * drawZoomTransition notifies the listener when it ends.
	 */
	private void onItemTapped(ImageItem item) {		
		// If an animation target has been set and the item is flagged as selected, animate towards the target first
		if (selectedItemTarget != null && item.selected) {
			zoomedItem = item;
			zoomStartTime = System.currentTimeMillis();
			zoomEndTime = zoomStartTime + 150; // 150 = animation time
		} else {
			notifyItemSelected(item);		
		}
	}
	
	/**
	 * Hit boxes are whole cells, itemWidth by rowHeight, not just thumbnails, and the first match
	 * wins.
	 */
	private ImageItem findItemAt(float x, float y) {
		ImageItem result = null;
		// scrollX is truncated as in drawing so hits line up with the drawn pixels.
		x += (int)scrollX;
		
		if (selectedGroupIndex == -1) {
			for (int i = 0; i < groups.size(); i++) {
				ItemGroup group = groups.get(i);
				if (x >= group.posX && y >= group.posY && 
						x <= group.posX + itemWidth && y <= group.posY + rowHeight) {
					result = group;
					break;
				}
			}
		} else {
			ItemGroup group = groups.get(selectedGroupIndex);
			// quick check for the title
			if (x <= itemWidth && y <= rowHeight) {
				result = group;
			} else {
				// check for the images				
				for (int i = 0; i < group.items.size(); i++) {
					ImageItem item = group.items.get(i);
					if (x >= item.posX && y >= item.posY && 
							x <= item.posX + itemWidth && y <= item.posY + rowHeight) {
						result = item;
						break;
					}
				}				
			}
		}
		return result;
	}
}
