/*
 * Draws a two-position switch: a rounded gradient track with a label at each end and a thumb
 * covering half the width over the selected side. side is 0 for left and 1 for right. A touch-down
 * anywhere flips it, tells the SideChangeListener, and starts a slide in which onDraw moves the
 * thumb from its old half toward the new one by slideStep each frame. Labels are drawn grey across
 * the track, then white clipped to the thumb, so the covered part appears highlighted.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ToggleSwitchView extends View {
  int side;
  RectF backgroundRect;
  RectF thumbRect;
  String leftLabel;
  String rightLabel;
  /**
   * Pixel offset of the thumb from its resting place; non-zero only while it slides, shrinking to
   * 0 by slideStep per frame.
   */
  int slideOffset;
  int slideStep;
  Paint backgroundPaint;
  Paint textPaint;
  Paint highlightTextPaint;
  Paint thumbPaint;
  Paint borderPaint;
  float textSize;
  float cornerRadius;
  float thumbWidth;
  int textBaselineY;
  int leftTextX;
  int rightTextX;

  SideChangeListener selectionListener;

  public ToggleSwitchView(Context context, AttributeSet attrs) {
    super(context, attrs);

    side = 0;
    backgroundRect = new RectF(0, 0, 0, 0);
    thumbRect = new RectF(0, 0, 0, 0);
    leftLabel = "";
    rightLabel = "";
    slideOffset = 0;
    backgroundPaint = new Paint();
    textPaint = new Paint();
    highlightTextPaint = new Paint();
    thumbPaint = new Paint();
    borderPaint = new Paint();
    selectionListener = null;

    backgroundPaint.setStyle(Paint.Style.FILL);
    backgroundPaint.setAntiAlias(true);
    thumbPaint.setStyle(Paint.Style.FILL);
    thumbPaint.setAntiAlias(true);
    borderPaint.setColor(Color.rgb(0x1b, 0x4e, 0xa6));
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setAntiAlias(true);
    textPaint.setColor(Color.rgb(0x50, 0x50, 0x50));
    textPaint.setAntiAlias(true);
    highlightTextPaint.setColor(Color.WHITE);
    highlightTextPaint.setAntiAlias(true);
  }

  public void setLeftLabel(String leftLabel) {
    this.leftLabel = leftLabel;

    // backgroundRect.right becomes non-zero only in onSizeChanged, so this skips redrawing before
    // layout.
    if (backgroundRect.right > 0) {
      invalidate();
    }
  }

  public void setRightLabel(String rightLabel) {
    this.rightLabel = rightLabel;

    if (backgroundRect.right > 0) {
      // The right label is right-aligned with the same margin the left label has from the left
      // edge, so its position depends on its measured width.
      Rect rightLabelBounds = new Rect();
      textPaint.getTextBounds(rightLabel, 0, rightLabel.length(), rightLabelBounds);
      rightTextX = getWidth() - leftTextX - rightLabelBounds.right;
      invalidate();
    }
  }

  public void setOnSelectionChangedListener(SideChangeListener listener) {
    selectionListener = listener;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    backgroundRect.right = w;
    backgroundRect.bottom = h;
    thumbRect.bottom = h;
    thumbWidth = w / 2;
    cornerRadius = 0.2f * h;
    textSize = 0.6f * h;
    textPaint.setTextSize(textSize);
    highlightTextPaint.setTextSize(textSize);
    backgroundPaint.setShader(new LinearGradient(0, 0, 0, h, Color.rgb(0xdc, 0xdc, 0xdc), Color.rgb(0x8c, 0x8c, 0x8c),
        Shader.TileMode.CLAMP));

    thumbPaint.setShader(new LinearGradient(0, 0, 0, h, Color.rgb(0x32, 0x6d, 0xd3), Color.rgb(0x72, 0xab, 0xfc), Shader.TileMode.CLAMP));
    borderPaint.setStrokeWidth(0.06f * h);

    // The left label starts 0.3 * h from the edge; the baseline centres a textSize-high line
    // vertically, subtracting the negative ascent to go from top to baseline.
    leftTextX = (int) (h * 0.3f);
    Paint.FontMetrics fm = textPaint.getFontMetrics();
    Rect rightLabelBounds = new Rect();
    textPaint.getTextBounds(rightLabel, 0, rightLabel.length(), rightLabelBounds);
    rightTextX = w - leftTextX - rightLabelBounds.right;
    textBaselineY = (int) (((h - textSize) / 2) - fm.ascent);

    // Slides move 5% of the width per frame, so crossing half the width takes about 10 frames.
    slideStep = (int) (w * 0.05f);
  }

  /**
   * Unlike a touch, this neither calls the listener nor animates.
   */
  public void setSide(int side) {
    this.side = side;

    if (backgroundRect.right > 0) {
      invalidate();
    }
  }

  public int getSide() {
    return side;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, backgroundPaint);
    canvas.drawText(leftLabel, leftTextX, textBaselineY, textPaint);
    canvas.drawText(rightLabel, rightTextX, textBaselineY, textPaint);

    // The thumb rests on the chosen half, shifted by slideOffset: after switching right on a
    // 200-pixel view, offset -100 starts it at x = 0, and steps of 10 bring it to 100.
    thumbRect.left = (side == 0) ? 0 : getWidth() / 2;
    thumbRect.left += slideOffset;

    thumbRect.right = thumbRect.left + thumbWidth;
    canvas.drawRoundRect(thumbRect, cornerRadius, cornerRadius, thumbPaint);

    canvas.drawRoundRect(thumbRect, cornerRadius, cornerRadius, borderPaint);

    // Clip to the thumb so the white labels show only where it covers the grey copies drawn
    // earlier.
    canvas.save();
    canvas.clipRect(thumbRect);
    canvas.drawText(leftLabel, leftTextX, textBaselineY, highlightTextPaint);
    canvas.drawText(rightLabel, rightTextX, textBaselineY, highlightTextPaint);

    canvas.restore();

    // Move the offset one step toward 0 without overshooting, and redraw until it arrives.
    if (slideOffset != 0) {
      if (slideOffset < 0) {
        slideOffset = Math.min(0, slideOffset + slideStep);
      } else {
        slideOffset = Math.max(0, slideOffset - slideStep);
      }

      invalidate();
    }

  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean handled = true;

    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      // The offset places the thumb at its previous half so the slide animates from there.
      if (side == 0) {
        side = 1;
        slideOffset = -getWidth() / 2;
      } else {
        side = 0;
        slideOffset = getWidth() / 2;
      }

      invalidate();

      if (selectionListener != null) {
        selectionListener.onSideChanged(side);
      }
    } else {
      // Other events go to the default View handling.
      handled = super.onTouchEvent(event);
    }

    return handled;
  }
}
