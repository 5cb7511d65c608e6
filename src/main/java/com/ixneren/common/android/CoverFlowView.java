/*
 * Draws a horizontally scrolling row of covers, with the focused one flat in the center, the
 * others rotated about the Y axis, and its title and subtitle below. Touches go through a
 * GestureDetector to this class's gesture callbacks, which move scrollPosition directly or through
 * a Scroller. Every change of scroll position re-derives the focused index from that position.
 * onDraw advances the Scroller each frame and keeps invalidating while a fling, transition or
 * press animation runs. updateLayout must run with a nonzero width before drawing, since it sets
 * the sizes, offsets and placeholder that drawing and hit tests read, and cover bitmaps load on
 * one background thread while the placeholder is drawn.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** An animated view container that creates a 3D visual effect. */
public class CoverFlowView extends View implements GestureDetector.OnGestureListener {
  static final Interpolator decelerateInterpolator = new DecelerateInterpolator();
  static final Interpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
  /**
   * The shared empty list makes items non-null before setItems is called, so size and isEmpty
   * checks work from the start.
   */
  private static final ArrayList emptyList = new ArrayList(0);
  ArrayList items = emptyList;
  /**
   * While true, scroll positions are not clamped to 0..maxScroll, the center cover loses its
   * un-sticky damping and no text is drawn; setItems with animate on a non-empty list sets it.
   */
  boolean animatingToItem = false;
  private Paint titlePaint;
  private Paint subtitlePaint;
  private Paint selectionPaint;
  private String title = "";
  private String subtitle = "";
  private Rect textBounds = new Rect();
  private int titleX;
  private int titleBaseline;
  private int subtitleX;
  private int subtitleBaseline;
  private int selectedIndex = 0;
  private CoverSelectListener selectListener = null;
  private CoverFocusListener focusListener = null;
  private Bitmap placeholderBitmap;

  private Camera camera = new Camera();

  // layout
  int itemWidth, itemSpacing;
  private int itemHeight;
  private int visibleRange;
  private int startOffset;
  private int imageHeight, reflectionHeight;
  private int imageTop;
  private int centerX;

  // touch handling
  private boolean pressed;
  private boolean touching = false;

  // scrolling
  private Scroller scroller;
  /**
   * Set by a fling so that when the Scroller stops, onDraw settles the position onto the focused
   * item's center.
   */
  private boolean needsSnap;
  /**
   * Direction of the last position change; drawItem tilts the neighbor on this side further while
   * a finger is down.
   */
  private boolean scrollingForward;
  /**
   * Scroll position in pixels along the strip: item i is centered when this equals
   * getItemCenterX(i), and setScrollPosition keeps it in 0..maxScroll unless animatingToItem.
   */
  int scrollPosition;
  private int previousScrollPosition;
  private int maxScroll;

  private ScrollState scrollState;
  private TransitionState transition;

  private ExecutorService executor;

  public CoverFlowView(Context context) {
    super(context);
    init(context);
  }

  public CoverFlowView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  private void init(Context context) {
    transition = new TransitionState(this);
    scrollState = new ScrollState(this);

    // One worker thread runs the bitmap load tasks in submission order, so loads never run in
    // parallel.
    executor = Executors.newSingleThreadExecutor();

    titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    titlePaint.setColor(Color.WHITE);

    subtitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    subtitlePaint.setColor(Color.WHITE);

    gestureDetector = new GestureDetector(getContext(), this);
    // With long press disabled, the detector does not call onLongPress.
    gestureDetector.setIsLongpressEnabled(false);

    scroller = new Scroller(context);

    selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    selectionPaint.setStyle(Paint.Style.STROKE);
    selectionPaint.setColor(Color.rgb(255, 128, 0));
    selectionPaint.setStrokeWidth(8);
    selectionPaint.setMaskFilter(new BlurMaskFilter(4, BlurMaskFilter.Blur.NORMAL));
  }

  private GestureDetector gestureDetector;

  public void setItems(ArrayList items) {
    setItems(items, false);
  }

  public void setItems(ArrayList items, boolean animate) {
    // Any fling, transition or pending snap is stopped first so none runs against the old list.
    stopScrolling();

    // The focused item's id is kept so the same item stays focused in the new list; indexOfItem
    // gives 0 if it is absent.
    String id;
    if (this.items.isEmpty()) {
      id = null;
    } else {
      id = ((CoverItem) this.items.get(selectedIndex)).id;
    }

    if (animate && !this.items.isEmpty()) {
      animatingToItem = true;

      // The old strip scrolls out by its full length plus a cover width over 500 ms, and the
      // updater is posted for the same delay with the new list and the kept id.
      scroller.startScroll(scrollPosition, 0, maxScroll + itemWidth, 0, 500);
      CoverFlowUpdater updater = new CoverFlowUpdater(this, items, id);
      new Handler().postDelayed(updater, 500);

    } else {
      this.items = items;
      updateLayout();

      int index = indexOfItem(id);
      selectIndex(index, true, false);
      // Set again here because selectIndex returns before setting it while the width is still 0.
      scrollPosition = getItemCenterX(index);
    }

    invalidate();
  }

  public void setOnSelectListener(CoverSelectListener listener) {
    this.selectListener = listener;
  }

  public void setOnFocusChangeListener(CoverFocusListener listener) {
    this.focusListener = listener;
  }

  /**
   * Linear search by id; returns 0 when no item's id equals the given id, including when that id
   * is null.
   */
  int indexOfItem(String id) {
    int index = 0;
    for (int i = 0; i < this.items.size(); i++) {
      if (((CoverItem) this.items.get(i)).id.equals(id)) {
        index = i;
        break;
      }
    }

    return index;
  }

  public void setFocusedItem(String id, boolean smooth) {
    int index = indexOfItem(id);
    selectIndex(index, false, smooth);
  }

  public String getFocusedItemId() {
    if (this.items.isEmpty()) {
      return null;
    } else {
      return ((CoverItem) this.items.get(selectedIndex)).id;
    }
  }

  /**
   * Does nothing until the view has a width. Example with w=1000, h=600: landscape gives ratio
   * .45, so itemWidth=450 and imageHeight=450 (under the cap of 516); itemHeight=337,
   * reflectionHeight=113, itemSpacing=103, visibleRange=275/103+1=3, startOffset=275-51=224,
   * imageTop=75.
   */
  void updateLayout() {
    if (getWidth() != 0) {
      int w = getWidth();
      int h = getHeight();

      float wratio = w >= h ? .45f : .6f;

      itemWidth = (int) (wratio * w);
      imageHeight = (int) (itemWidth / 1.0f);

      // The image is square and capped at 86% of the height, and the width shrinks with it to stay
      // square.
      if (imageHeight > h * .86f) {
        imageHeight = (int) (h * .86f);
        itemWidth = (int) (imageHeight * 1.0f);
      }

      // The top itemHeight rows hold the cover at a 4:3 ratio; the remaining rows of the square
      // image are the reflection.
      itemHeight = (int) (itemWidth / 1.3333334f);
      reflectionHeight = imageHeight - itemHeight;

      itemSpacing = (int) (itemWidth * .23f);

      visibleRange = (w - itemWidth) / 2 / itemSpacing + 1;
      startOffset = (w - itemWidth) / 2 - itemSpacing / 2;
      // A start offset at each end plus one spacing per item, so the first and last items can both
      // reach the center.
      maxScroll = startOffset + itemSpacing * items.size() + startOffset;

      imageTop = (h - imageHeight) / 2;

      createPlaceholder();

      float titleSizePixels = imageHeight * .09f;
      float subtitleSizePixels = imageHeight * .066f;
      float density = getContext().getResources().getDisplayMetrics().density;
      // Text sizes scale with the image but never drop below 18 and 15 dp, rounded to whole
      // pixels.
      titleSizePixels = Math.max((int) ((18.0f * density) + 0.5f), titleSizePixels);
      subtitleSizePixels = Math.max((int) ((15.0f * density) + 0.5f), subtitleSizePixels);

      titlePaint.setTextSize(titleSizePixels);
      subtitlePaint.setTextSize(subtitleSizePixels);

      float subtitleMarginPixels = (int) (.30f * titleSizePixels);
      // ascent is negative, so subtracting it puts the title's top just under the cover part; the
      // subtitle sits one title size plus the margin lower.
      titleBaseline = (int) (imageTop + itemHeight - titlePaint.ascent() + subtitleMarginPixels);
      subtitleBaseline = (int) (titleBaseline + titleSizePixels + subtitleMarginPixels);
    }
  }

  private void createPlaceholder() {
    Bitmap bm = Bitmap.createBitmap(itemWidth, itemHeight, Bitmap.Config.RGB_565);

    Paint paint = new Paint();
    paint.setColor(Color.rgb(30, 30, 30));
    paint.setStyle(Paint.Style.FILL);
    Canvas c = new Canvas(bm);
    c.drawRect(0, 0, itemWidth, itemHeight, paint);

    paint.setColor(Color.GRAY);
    paint.setStyle(Paint.Style.STROKE);
    c.drawRect(0, 0, itemWidth - 1, itemHeight - 1, paint);

    placeholderBitmap = BitmapHelper.appendReflection(bm, reflectionHeight, 0);
    bm.recycle();
  }

  /**
   * Changes the focused index, re-centers the texts, then either starts a transition (smooth) or
   * jumps scrollPosition to the item's center. force repeats this for an unchanged index, as
   * onSizeChanged and setItems need after a relayout. With width 0 only the index is stored and no
   * listener is told.
   */
  final void selectIndex(int index, boolean force, boolean smooth) {
    if (force || index != selectedIndex) {
      int w = getWidth();
      if (w == 0) {
        selectedIndex = index;
        return;
      }

      final int previousIndex = selectedIndex;
      selectedIndex = index;

      title = null;
      subtitle = null;
      if (items != null && items.size() > selectedIndex) {
        CoverItem item = (CoverItem) items.get(selectedIndex);
        title = item.title;
        subtitle = item.subtitle;
      }

      if (title == null) {
        title = "";
      }

      if (subtitle == null) {
        subtitle = "";
      }

      // Both texts are centered from their measured bounds in the current paints, so this relies
      // on updateLayout having set the text sizes.
      titlePaint.getTextBounds(title, 0, title.length(), textBounds);
      titleX = (w - textBounds.width()) / 2;

      subtitlePaint.getTextBounds(subtitle, 0, subtitle.length(), textBounds);
      subtitleX = (w - textBounds.width()) / 2;

      if (smooth) {
        transition.start(selectedIndex, previousIndex);
      } else {
        scrollPosition = getItemCenterX(selectedIndex);
      }

      // recycle some bitmaps
      for (int i = 0; i < selectedIndex - visibleRange - 2; i++) {
        // Items more than visibleRange+2 away lose their bitmaps; e.g. with visibleRange 3 and
        // index 10, items 0–4 and 15 onward are recycled and reload through loadBitmap when seen
        // again.
        recycleItemBitmap((CoverItem) items.get(i));
      }
      for (int i = selectedIndex + visibleRange + 2; i < items.size(); i++) {
        recycleItemBitmap((CoverItem) items.get(i));
      }

      invalidate();
      // The focus listener hears each change, including every item passed while dragging, since
      // setScrollPosition refocuses as the position moves.
      notifyFocusChanged();
    }
  }

  private void recycleItemBitmap(CoverItem item) {
    if (item.bitmap != null) {
      item.bitmap.recycle();
      item.bitmap = null;
      item.loadRequested = false;
    }
  }

  private void setFocusedItem(int index) {
    selectIndex(index, false, true);
  }

  /**
   * Example with startOffset 224 and itemSpacing 103: item 0 centers at 275 and item 2 at 481.
   */
  private int getItemCenterX(int index) {
    return startOffset + itemSpacing * index + itemSpacing / 2;
  }

  /**
   * Signed distance from the focused item's center to scrollPosition, used to shift every cover.
   * Past one spacing the excess is damped: at position 0 with item 0 focused, diff -275 gives
   * excess 172, progress (2-172/224)/2≈0.62, offset 105, so covers shift by -208 instead of -275.
   */
  private int getFocusItemCenterScrollOffset() {
    int center = getItemCenterX(selectedIndex);
    int diff = scrollPosition - center;

    if (!animatingToItem) {
      // add a little un-sticky effect to the center item
      if ((diff < -itemSpacing) || (diff > itemSpacing)) {
        float maxSep = (diff < 0) ? -itemSpacing - diff : diff - itemSpacing;
        float progress = (1.0f - (maxSep / startOffset) + 1.0f) / 2.0f;
        int offset = (int) (maxSep * progress);
        diff = diff < 0 ? (-itemSpacing - offset) : (offset + itemSpacing);
      }
    }
    return diff;
  }

  /**
   * Integer division picks the spacing slot the position falls in, clamped to a valid index; e.g.
   * position 400 gives (400-224)/103 = 1.
   */
  private int getFocusItemIndexFromPosition() {
    int index = (scrollPosition - startOffset) / itemSpacing;

    index = Math.min(index, items.size() - 1);
    index = Math.max(0, index);

    return index;
  }

  void scrollToSelected(int duration) {
    scrollToIndex(selectedIndex, duration);
  }

  /**
   * Starts only when the item is not already centered; onDraw then moves scrollPosition from the
   * Scroller each frame.
   */
  private void scrollToIndex(int index, int duration) {
    int center = getItemCenterX(index);
    int diff = center - scrollPosition;

    if (diff != 0) {
      scroller.startScroll(scrollPosition, 0, diff, 0, duration);
      scrollState.start();
      invalidate();
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldW, int oldH) {
    super.onSizeChanged(w, h, oldW, oldH);

    centerX = w / 2;
    updateLayout();

    // Forced so the texts are measured against the new width, which selectIndex skips while the
    // width is 0.
    selectIndex(selectedIndex, true, false);

    // A resize with an existing width keeps scrollPosition at the selected item's center. On first
    // layout it starts half a spacing before the selected item, or at 0, and drifts into place over
    // 3 seconds.
    scrollPosition = getItemCenterX(selectedIndex);
    if (oldW == 0) {
      // first layout: slowly scroll into place
      if (selectedIndex == 0) {
        scrollPosition = 0;
      } else {
        scrollPosition = getItemCenterX(selectedIndex) - (itemSpacing / 2);
      }
      scrollToSelected(3000);
    }
  }

  /**
   * Every change of position refocuses the item under it with a smooth transition and records the
   * direction.
   */
  private void setScrollPosition(float scrollPosition) {
    int newScroll;
    if (!animatingToItem) {
      newScroll = (int) Math.max(0, Math.min(maxScroll, scrollPosition));
    } else {
      newScroll = (int) scrollPosition;
    }

    if (this.scrollPosition != newScroll) {
      previousScrollPosition = this.scrollPosition;
      this.scrollPosition = newScroll;

      scrollingForward = (this.scrollPosition > previousScrollPosition);
      setFocusedItem(getFocusItemIndexFromPosition());
      invalidate();
    }
  }

  private void moveScrollPosition(float delta) {
    setScrollPosition(scrollPosition + delta);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (items.isEmpty()) {
      return;
    }

    // Each frame takes the Scroller's current x; once a fling has stopped, the pending snap
    // scrolls to the focused item's center.
    if (scroller.computeScrollOffset()) {
      setScrollPosition(scroller.getCurrX());
      invalidate();
    } else if (needsSnap) {
      needsSnap = false;
      scrollToSelected(500);
    }

    transition.update();
    if (!transition.finished) {
      invalidate();
    }

    // Side covers draw from the outermost inward on each side and the focused cover last, so
    // nearer covers overlap farther ones.
    for (int i = -visibleRange; i < 0; i++) {
      drawItem(canvas, selectedIndex + i);
    }

    for (int i = visibleRange; i > 0; i--) {
      drawItem(canvas, selectedIndex + i);
    }
    drawFocusedItem(canvas);

    if (!animatingToItem) {
      canvas.drawText(title, titleX, titleBaseline, titlePaint);
      canvas.drawText(subtitle, subtitleX, subtitleBaseline, subtitlePaint);
    }
  }

  /**
   * Draws the center cover flat while the scroll state is finished; otherwise it draws the cover
   * rows moved up and the reflection rows moved down by a growing gap; during a transition it uses
   * the transition's left rotation, scale and shift.
   */
  private void drawFocusedItem(Canvas canvas) {
    scrollState.update();
    Bitmap focusedItemBitmap = loadBitmap((CoverItem) items.get(selectedIndex));

    if (transition.isFinished()) {
      int focusOffset = getFocusItemCenterScrollOffset();

      // draw cover image
      int left = centerX - itemWidth / 2 - focusOffset;

      if (scrollState.isFinished()) {

        // no scroll animation
        if (pressed) {
          // The highlight is a blurred orange outline drawn before the bitmap, so only its outer
          // edge shows around the cover.
          canvas.drawRect(left, imageTop, left + itemWidth, imageTop + itemHeight, selectionPaint);
        }

        canvas.drawBitmap(focusedItemBitmap, left, imageTop, null);

        // The selection callback fires only on the first frame after a tap on the focused cover,
        // not on every redraw.
        if (scrollState.ended) {
          notifySelected();
        }
      } else {

        // animate scroll

        int gap = (int) (scrollState.getProgress() * .06f * imageHeight);
        // This clip keeps only the reflection rows, drawn gap pixels lower.
        canvas.save(Canvas.CLIP_SAVE_FLAG);
        canvas.clipRect(left,
            imageTop + gap + itemHeight,
            left + itemWidth,
            imageTop + gap + imageHeight);
        canvas.drawBitmap(focusedItemBitmap, left, imageTop + gap, null);
        canvas.restore();

        // This clip keeps only the cover rows, drawn gap pixels higher.
        canvas.save(Canvas.CLIP_SAVE_FLAG);
        canvas.clipRect(left,
            imageTop - gap,
            left + itemWidth,
            imageTop - gap + itemHeight);
        canvas.drawBitmap(focusedItemBitmap, left, imageTop - gap, null);
        canvas.restore();
        invalidate();
      }
    } else {
      // transition
      int focusOffset = getFocusItemCenterScrollOffset();

      drawBitmapTransformed(canvas,
          focusedItemBitmap,
          transition.left.rotation,
          transition.left.scale,
          centerX - focusOffset + transition.left.translationX);
    }
  }

  /**
   * Placement example with centerX 500, itemWidth 450, itemSpacing 103 and no focus offset: the
   * item two to the right gets a base of 500+225+51=776 and drawX=(2-1)*103+776=879, the x of its
   * center.
   */
  private void drawItem(Canvas canvas, int i) {
    if (i < 0 || i >= items.size()) {
      return;
    }

    int focusOffset = getFocusItemCenterScrollOffset();

    int offset = i - selectedIndex;
    int direction = i > selectedIndex ? 1 : -1;
    int centerX = this.centerX
        + (itemWidth * direction / 2)
        + (itemSpacing * direction / 2)
        - focusOffset;
    float drawX = (offset - direction) * itemSpacing + centerX;

    float angle;
    float scale;
    if (!transition.isFinished() && i == transition.toPos) {
      angle = transition.right.rotation;
      scale = transition.right.scale;
      drawX += transition.right.translationX;
    } else {
      // Side covers turn toward the center at 70 degrees and 85% scale, with the sign flipped per
      // side.
      angle = 70;
      scale = .85f;
      if ((direction == 1 && scrollingForward)
          || (direction == -1 && !scrollingForward)) {

        // While dragging, the next cover on the side being scrolled toward tilts up to 8 degrees
        // more, reaching 8 when the focus has moved half a spacing.
        if (touching && i == selectedIndex + direction) {

          float diffSteps = (float) (focusOffset * direction) / itemSpacing;
          if (diffSteps > 0.0f) {
            angle = decelerateInterpolator.getInterpolation(diffSteps * 2.0f) * 8.0f + angle;
          }
        }
      }
      angle *= -direction;
    }

    drawBitmapTransformed(canvas, loadBitmap((CoverItem) items.get(i)), angle, scale, drawX);
  }

  Matrix matrix = new Matrix();

  /**
   * preScale and preTranslate act before the camera rotation, so the bitmap's center is moved to
   * the origin, scaled and rotated there, and postTranslate then puts that center at x and the
   * vertical middle of the image area.
   */
  private void drawBitmapTransformed(Canvas canvas, Bitmap bitmap, float rotateY, float scale,
      float x) {
    camera.save();
    camera.rotateY(rotateY);
    camera.getMatrix(matrix);
    camera.restore();

    matrix.preScale(scale, scale);
    matrix.preTranslate(-itemWidth / 2, -imageHeight / 2);
    matrix.postTranslate(x, imageTop + imageHeight / 2);
    canvas.drawBitmap(bitmap, matrix, null);

  }

  /**
   * A cached bitmap is reused only if its width still matches itemWidth, so older sizes are
   * dropped and loaded again after a relayout. The load is queued once per item and size, and the
   * placeholder is returned until the callback fills item.bitmap.
   */
  private Bitmap loadBitmap(CoverItem item) {
    Bitmap bitmap;
    if (item.bitmap != null && item.bitmap.getWidth() == itemWidth) {
      return item.bitmap;
    } else if (item.bitmap != null) {
      item.bitmap = null;
      item.loadRequested = false;
    }

    if (item.loadRequested) {
      bitmap = placeholderBitmap;
    } else {
      item.loadRequested = true;
      BitmapCallback callback = new BitmapCallback(this);
      executor.execute(new BitmapLoadTask(this,
          callback,
          item,
          itemWidth,
          itemHeight,
          reflectionHeight,
          getResources()));

      bitmap = placeholderBitmap;
    }
    return bitmap;
  }

  private void resetScrollState() {
    scrollState.reset();
    invalidate();
  }

  private void notifySelected() {
    if (selectListener != null) {
      selectListener.onCoverSelected((CoverItem) items.get(selectedIndex));
    }
  }

  private void notifyFocusChanged() {
    if (focusListener != null && selectedIndex < items.size()) {
      focusListener.onCoverFocused((CoverItem) items.get(selectedIndex));
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The detector sees every event first; down, up and cancel are also handled here to track
    // touching and to settle.
    boolean result = gestureDetector.onTouchEvent(event);

    int action = event.getAction() & MotionEvent.ACTION_MASK;
    if (action == MotionEvent.ACTION_DOWN) {
      touching = true;
      invalidate();
    } else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
      // With no fling running the strip snaps to the focused cover on release; after a fling,
      // needsSnap does this in onDraw instead.
      if (scroller.isFinished()) {
        scrollToSelected(500);
        touching = false;
        invalidate();
      }
    }

    return result;
  }

  @Override
  public boolean onDown(MotionEvent e) {
    // A new touch halts any fling, snap or transition so the finger takes over at the current
    // position.
    stopScrolling();
    invalidate();

    int x = (int) e.getX();
    int y = (int) e.getY();
    // pressed is set only for touches within the centered cover's full image area, reflection
    // included.
    if ((y >= imageTop) && (y <= imageTop + imageHeight)) {
      if ((x >= centerX - itemWidth / 2) && (x <= centerX + itemWidth / 2)) {
        pressed = true;
      }
    }
    return true;
  }

  final void stopScrolling() {
    scroller.forceFinished(true);
    transition.reset();
    scrollState.start();
    needsSnap = false;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    pressed = false;
    touching = false;
    needsSnap = true;
    // Velocity is negated since moving the finger left advances the position, and halved to match
    // the half-speed drag in onScroll; the fling stays within 0..maxScroll.
    scroller.fling(scrollPosition, 0, (int) (-velocityX / 2.0f), 0, 0, maxScroll, 0, 0);
    invalidate();
    return true;
  }

  @Override
  public void onLongPress(MotionEvent e) {
    pressed = false;
    invalidate();
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    pressed = false;
    // distanceX is positive when the finger moves left, which advances the position; halving makes
    // covers move at half the finger's speed.
    moveScrollPosition(distanceX / 2.0f);
    return true;
  }

  @Override
  public void onShowPress(MotionEvent e) {
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    pressed = false;

    int x = (int) e.getX();
    int y = (int) e.getY();
    // Taps above or below the image band are ignored.
    if (y < imageTop || y > imageTop + imageHeight) {
      return true;
    }

    if ((x >= centerX - itemWidth / 2) && (x <= centerX + itemWidth / 2)) {
      // A tap on the centered cover resets the scroll state that drawFocusedItem reads to animate
      // and to fire the selection callback.
      resetScrollState();
    } else {

      if (x > centerX) {
        // Counts whole spacings beyond the focused cover's edge: with centerX 500, itemWidth 450,
        // spacing 103, x=900 gives steps 1 and scrolls two items right; taps past either end of
        // the list do nothing.
        int steps = (x - centerX - (itemWidth / 2)) / itemSpacing;
        int index = selectedIndex + 1 + steps;
        if (index < items.size()) {
          scrollToIndex(index, 500);
        }
      } else {
        int steps = (centerX - (itemWidth / 2) - x) / itemSpacing;
        int index = selectedIndex - steps - 1;
        if (index >= 0) {
          scrollToIndex(index, 500);
        }
      }
    }
    return true;
  }
}
