/*
 * Lays out a centered row of pill-shaped labels named from string resources, draws the selected
 * one highlighted and the touched one in orange, and reports a completed tap by resource id.
 * setItems or a size change runs layoutItems, which resolves names and stores each item's
 * positions; onDraw and onTouchEvent only read them. The selection changes on a tap released on
 * the pill it started on, or through setSelected.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A horizontal bar allowing Android-holo-style selection of filters.
 */
public class FilterBar extends View {
  ArrayList items = new ArrayList();
  private int selectedIndex = 0;
  /**
   * -1 means no item is under the current touch.
   */
  private int pressedIndex = -1;

  private float top, bottom;
  private float centerY;
  private float radius;
  private float textBaseline;

  private FilterBarListener listener = null;

  private int unselectedColor = Color.LTGRAY;
  private int textColor = Color.rgb(60, 60, 60);
  private int selectedBackgroundColor = Color.rgb(100, 136, 172);
  private int selectedTextColor = Color.WHITE;
  private int pressedColor = Color.rgb(255, 128, 00);

  private Paint fillPaint;
  private Paint textPaint;

  public FilterBar(Context context, AttributeSet attrs) {
    super(context, attrs);

    fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    fillPaint.setStyle(Paint.Style.FILL);

    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setTypeface(Typeface.DEFAULT_BOLD);
  }

  /**
   * Sets the items on this filter bar.
   * 
   * @param ids
   *          an array of strings resource ids for the item names.
   */
  public void setItems(int[] ids) {
    // Resets the selection to the first item; layout waits for onSizeChanged while the view has no
    // width yet.
    items.clear();
    for (int i = 0; i < ids.length; i++) {
      FilterBarItem item = new FilterBarItem(this, ids[i]);
      items.add(item);
    }

    selectedIndex = 0;
    pressedIndex = -1;

    if (getWidth() > 0) {
      layoutItems();
      invalidate();
    }
  }

  public void setOnSelectListener(FilterBarListener listener) {
    this.listener = listener;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    layoutItems();
  }

  /**
   * Matches by resource id and only redraws; the listener is not called, and an unknown id leaves
   * the selection as it is.
   */
  public void setSelected(int nameResId) {
    for (int i = 0; i < items.size(); i++) {
      FilterBarItem item = (FilterBarItem) items.get(i);
      if (item.nameResId == nameResId) {
        if (i != this.selectedIndex) {
          selectedIndex = i;
          invalidate();
        }
        break;
      }
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    for (int i = 0; i < items.size(); i++) {
      FilterBarItem item = (FilterBarItem) items.get(i);
      boolean selected = i == selectedIndex;
      boolean pressed = i == pressedIndex;
      fillPaint.setColor(pressed ? pressedColor : selected ? selectedBackgroundColor
          : unselectedColor);

      // Each item is a pill shape: a rect between its two end x positions, capped by circles of
      // the bar's half height.
      canvas.drawRect(item.startX, top, item.endX, bottom, fillPaint);
      canvas.drawCircle(item.startX, centerY, radius, fillPaint);
      canvas.drawCircle(item.endX, centerY, radius, fillPaint);

      textPaint.setColor(selected ? selectedTextColor : textColor);
      canvas.drawText(item.name, item.textX, textBaseline, textPaint);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (items.size() == 0) {
      return false;
    }

    float x = event.getX();

    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:
      pressedIndex = -1;
      for (int i = 0; i < items.size(); i++) {
        FilterBarItem item = (FilterBarItem) items.get(i);
        // Hit tests use only x and include both round caps; the first pill containing x wins.
        if (x >= item.startX - radius && x <= item.endX + radius) {
          pressedIndex = i;
          break;
        }
      }

      invalidate();
      break;
    case MotionEvent.ACTION_MOVE:
      break;
    case MotionEvent.ACTION_UP:
      if (pressedIndex >= 0) {
        FilterBarItem item = (FilterBarItem) items.get(pressedIndex);

        // Selection happens only if the release is still inside the pressed pill, so sliding off
        // drops the tap; the listener fires even when that pill was already selected.
        if (x >= item.startX - radius && x <= item.endX + radius) {
          selectedIndex = pressedIndex;
          if (listener != null) {
            listener.onSelected(item.nameResId);
          }
        }

        pressedIndex = -1;
        invalidate();
      }
      break;
    case MotionEvent.ACTION_CANCEL:
      pressedIndex = -1;
      invalidate();
      break;
    // Unhandled actions return false; DOWN, MOVE, UP and CANCEL return true, so the gesture keeps
    // coming to this view.
    default:
      return false;
    }

    return true;
  }

  /**
   * Example with height 100: font 60 px, shrunk proportionally if all names together are wider
   * than half the view; padding 9 gives a pill 78 tall from y 11 to 89, radius 39, text padding 18
   * and a gap of 30 between pills.
   */
  private void layoutItems() {
    if (items.size() == 0) {
      return;
    }

    StringBuilder s = new StringBuilder();
    for (int i = 0; i < items.size(); i++) {
      FilterBarItem item = (FilterBarItem) items.get(i);
      if (item.name == null) {
        // Names are fetched once per item and kept, and onDraw depends on them being set here.
        item.name = getResources().getString(item.nameResId);
      }
      s.append(item.name);
    }

    String allText = s.toString();

    float height = getHeight();
    float width = getWidth();
    float fontSize = height * 0.6f;

    Rect bounds = new Rect();
    textPaint.setTextSize(fontSize);
    textPaint.getTextBounds(allText, 0, allText.length(), bounds);
    float desiredWidth = .5f * getWidth();
    float textReduction = bounds.width() / desiredWidth;

    if (textReduction > 1) {
      fontSize /= (float) textReduction;
      textPaint.setTextSize(fontSize);
      textPaint.getTextBounds(allText, 0, allText.length(), bounds);
    }

    float padding = fontSize * .15f;

    float totalHeight = fontSize + padding + padding;
    top = (height - totalHeight) / 2;
    bottom = top + totalHeight;
    centerY = (top + bottom) / 2;
    radius = centerY - top;
    textBaseline = centerY - textPaint.ascent() - fontSize / 2;

    float textPadding = fontSize * .3f;
    float interItemPadding = fontSize * .5f;
    float halfHeight = totalHeight / 2;
    float minSizePerItem = halfHeight * 2 + textPadding * 2;

    // Each pill needs its two caps and text padding plus its text; the width of all names joined
    // is used as the total text width, and the row is centered.
    float requiredWidth = minSizePerItem * items.size()
        + bounds.width()
        + (items.size() - 1) * interItemPadding;
    float x = (width - requiredWidth) / 2;

    for (int i = 0; i < items.size(); i++) {
      FilterBarItem item = (FilterBarItem) items.get(i);
      textPaint.getTextBounds(item.name, 0, item.name.length(), bounds);

      // startX and endX are the cap circle centers, half a height in from the pill's outer edges;
      // the next pill starts after the right cap and the gap.
      item.startX = x + halfHeight;
      item.endX = item.startX + textPadding + bounds.width() + textPadding;

      item.textX = item.startX + ((item.endX
          - item.startX
      - bounds.width()) / 2);

      x = item.endX + halfHeight + interItemPadding;
    }
  }
}
