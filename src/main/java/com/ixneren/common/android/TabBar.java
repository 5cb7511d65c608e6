/*
 * Draws a horizontal row of equal-width tabs, each with an icon above a label, plus a 3-pixel
 * divider along the bottom. setTabs builds the TabBarItem array, and layoutTabs derives icon
 * bitmaps and positions from the view size. onSizeChanged calls layoutTabs again, so tabs given
 * before layout are placed once the size is known. Touching an inactive tab highlights it as
 * pressed, and releasing within that tab makes it active and reports its index to the
 * ProgressListener.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TabBar extends View {
  /**
   * Receives the index of a tab selected by touch.
   */
  private ProgressListener tabClickListener;
  private TabBarItem[] tabs;

  private int activeTab;
  /**
   * Index of the tab under a touch in progress, or -1.
   */
  private int pressedTab;
  Paint activePaint;
  Paint pressedPaint;
  Paint textPaint;
  Paint inactiveTextPaint;
  Paint dividerPaint;
  private int iconSize;
  private int tabTextSize;
  private int tabWidth;
  RectF tabRect;
  Rect textBounds;
  private int iconOffsetX;
  private int iconY;
  private int textBaselineY;

  public TabBar(Context context, AttributeSet attrs) {
    super(context, attrs);

    tabClickListener = null;
    tabs = null;
    activeTab = 0;
    pressedTab = -1;
    activePaint = new Paint();
    pressedPaint = new Paint();
    textPaint = new Paint();
    inactiveTextPaint = new Paint();
    dividerPaint = new Paint();
    tabRect = new RectF();
    textBounds = new Rect();

    textPaint.setColor(0xFFFFFFFF);
    inactiveTextPaint.setColor(0xFF888888);

    textPaint.setAntiAlias(true);
    inactiveTextPaint.setAntiAlias(true);
    activePaint.setAntiAlias(true);
    pressedPaint.setAntiAlias(true);

    dividerPaint.setColor(0xFF888888);
  }

  /**
   * iconIds needs at least as many entries as titles. Any pending press is dropped because old
   * indices may no longer match.
   */
  public void setTabs(String[] titles, int[] iconIds) {
    tabs = new TabBarItem[titles.length];
    for (int ii = 0; ii < titles.length; ii++) {
      tabs[ii] = new TabBarItem(this, titles[ii], iconIds[ii]);
    }

    pressedTab = -1;
    layoutTabs();
  }

  public void setTabs(Resources res, int[] titleResIds, int[] iconIds) {
    tabs = new TabBarItem[titleResIds.length];
    for (int ii = 0; ii < titleResIds.length; ii++) {
      String title = res.getString(titleResIds[ii]);
      tabs[ii] = new TabBarItem(this, title, iconIds[ii]);
    }

    pressedTab = -1;
    layoutTabs();
  }

  /**
   * Marks only the tab at index as active; an out-of-range index leaves none active. setTabs must
   * have run first, and the listener is not called.
   */
  public void setActive(int index) {
    for (int ii = 0; ii < tabs.length; ii++) {
      tabs[ii].active = (ii == index);
    }
    activeTab = index;
    invalidate();
  }

  public int getActive() {
    return activeTab;
  }

  private void layoutTabs() {
    // Nothing to do until there are tabs and the view has a width; onSizeChanged calls this again
    // once both hold.
    if (tabs == null || tabs.length == 0) {
      return;
    }

    int w = getWidth();
    if (w == 0) {
      return;
    }
    
    int h = getHeight();

    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    decodeOptions.inScaled = false;
    Resources res = getResources();
    for (int ii = 0; ii < tabs.length; ii++) {
      TabBarItem tab = tabs[ii];
      // Each icon is loaded again and scaled to a square of iconSize, half the view height.
      tab.normalBitmap = BitmapHelper.loadBitmapWithConfig(res, tab.iconResId, Bitmap.Config.ARGB_8888);
      tab.normalBitmap = Bitmap.createScaledBitmap(tab.normalBitmap, iconSize, iconSize, false);
      tab.normalBitmap.setDensity(Bitmap.DENSITY_NONE);
      tab.disabledBitmap = null;
    }

    // Tabs share the width with 2-pixel gaps: for w = 482 and three tabs, tabWidth is 480 / 3 - 2
    // = 158 and tabs start at x = 2, 162 and 322.
    tabWidth = ((w - 2) / tabs.length) - 2;
    iconOffsetX = (tabWidth - iconSize) / 2;
    // Icons run from 10% to 60% of the height, and the label's top is placed at 70%.
    iconY = (int) (0.1f * h);
    textPaint.setTextSize(tabTextSize);
    inactiveTextPaint.setTextSize(tabTextSize);
    textBaselineY = (int) (0.7f * h - textPaint.getFontMetrics().ascent);

    int x = 2;
    for (int ii = 0; ii < tabs.length; ii++) {
      TabBarItem tab = tabs[ii];
      tab.left = x;
      textPaint.getTextBounds(tab.label, 0, tab.label.length(), textBounds);
      // Labels are centred in their tab using the active text paint's measurement.
      tab.labelX = x + ((tabWidth - textBounds.width()) / 2);
      x += tabWidth + 2;
    }

    activePaint.setColor(Color.argb(80, 255, 255, 255));
    pressedPaint.setColor(Color.argb(180, 255, 128, 0));
  }

  public void setTabClickListener(ProgressListener tabClickListener) {
    this.tabClickListener = tabClickListener;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int w = getWidth();
    int h = getHeight();

    tabRect.top = 0;
    tabRect.bottom = w;

    if (tabs != null) {
      for (int ii = 0; ii < tabs.length; ii++) {
        TabBarItem tab = tabs[ii];

        Paint backPaint = null;
        Paint textPaint;
        // A pressed tab's highlight takes priority over the active one; inactive tabs get no
        // background and grey text.
        if (ii == pressedTab) {
          backPaint = pressedPaint;
          textPaint = this.textPaint;
        } else if (tab.active) {
          backPaint = activePaint;
          textPaint = this.textPaint;
        } else {
          backPaint = null;
          textPaint = inactiveTextPaint;
        }

        if (backPaint != null) {
          tabRect.left = tab.left;
          tabRect.right = tab.left + tabWidth;
          canvas.drawRoundRect(tabRect, 3, 3, backPaint);
        }

        Bitmap bitmap = tab.getBitmap();

        canvas.drawBitmap(bitmap, tab.left + iconOffsetX, iconY, null);

        canvas.drawText(tab.label, tab.labelX, textBaselineY, textPaint);
      }
    }

    canvas.drawRect(0, h - 3, w, h, dividerPaint);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Icon and text sizes follow the height, and layoutTabs needs them, so they are set before it
    // runs.
    iconSize = (int) (0.5f * h);
    tabTextSize = (int) (0.18f * h);

    pressedTab = -1;
    layoutTabs();

  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean handled = false;
    if (tabs != null && tabs.length != 0) {
      float eventX = event.getX();
      switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        pressedTab = -1;

        // Pressing the active tab or a gap between tabs leaves pressedTab at -1, so the release
        // does nothing.
        for (int ii = 0; ii < tabs.length; ii++) {
          TabBarItem tab = tabs[ii];
          if (tab.active) {
            continue;
          }
          if (tab.left <= eventX && (tab.left + tabWidth) >= eventX) {
            pressedTab = ii;
            break;
          }
        }

        invalidate();
        handled = true;
        break;

      // Moves are consumed so the matching ACTION_UP still arrives.
      case MotionEvent.ACTION_MOVE:
        handled = true;
        break;

      case MotionEvent.ACTION_UP:
        if (pressedTab >= 0) {
          TabBarItem tab = tabs[pressedTab];
          // A tab is selected only if the finger is released within the tab it went down on;
          // sliding off cancels the press.
          if (tab.left <= eventX && (tab.left + tabWidth) >= eventX) {
            setActive(pressedTab);
            if (tabClickListener != null) {
              tabClickListener.onProgress(pressedTab);
            }
          }

          pressedTab = -1;
          invalidate();
        }

        handled = true;
        break;
      }
    }

    return handled;
  }
}
