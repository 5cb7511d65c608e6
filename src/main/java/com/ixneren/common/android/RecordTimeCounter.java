/*
 * Draws a recording indicator whose behaviour depends on a state field. State 0 draws nothing.
 * State 1 animates a countdown of three bitmaps, state 2 shows the running time with a blinking
 * label and two volume bars, and state 3 shows the final time. startCountdown enters state 1.
 * onDraw itself switches to state 2 when the scheduled time arrives and calls the ActionCallback's
 * start, while stopRecording or the 60-second limit enters state 3. During states 1 and 2 onDraw
 * keeps redrawing itself and stores the peak volume of each 100 ms slot, which getSilentTimes
 * later turns into silent intervals. setConfig must run before layout and before the countdown,
 * because both scaling and drawing use the loaded bitmaps.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ixneren.common.IntRange;

import java.util.ArrayList;

/**
 * A counter that indicates the time where recording in progress. It runs before the recording starts, while recording, and then
 * stops and provides the recorded time
 */
public class RecordTimeCounter extends View {
  private static final char[] DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
  
  private char[] timeChars;
  private String labelText;
  private Paint timePaint;
  private Paint redPaint;
  private Paint greenPaint;
  private float timeX;
  private float timeY;
  private float labelX;
  private float labelY;
  private float halfWidth;
  private float halfHeight;
  private float barLeftX;
  private float barRightX;
  private float barWidth;
  private float barMaxHeight;
  private float scale;
  private float bitmapWidth;
  private float bitmapHeight;
  private float timeTextSize;
  private float labelTextSize;
  private float barBottomY;
  private Bitmap[] bitmaps;
  private Matrix matrix;
  /**
   * Peak volume seen in each 100 ms slot of recording; 601 slots cover 0 through 60000 ms
   * inclusive, and startCountdown zeroes them.
   */
  private int[] volumeLevels;

  /**
   * 0 idle, 1 countdown, 2 recording, 3 stopped; onDraw picks its drawing from this.
   */
  private int state;
  private int elapsedMs;
  private int countdownMs;
  /**
   * During the countdown this is the future time recording should begin; once recording it is the
   * time the recorder was started.
   */
  private long startTimeMs;
  private ActionCallback recorder;


  public RecordTimeCounter(Context context, AttributeSet attrs) {
    super(context, attrs);

    state = 0;
    elapsedMs = 0;
    countdownMs = 3000;
    startTimeMs = 0;
    timePaint = new Paint();
    redPaint = new Paint();
    greenPaint = new Paint();
    timeChars = new char[]{'0', ':', '0', '0', '.', '0'};
    labelText = "";
    volumeLevels = new int[601];
    bitmaps = new Bitmap[3];
    matrix = new Matrix();

    recorder = null;

    timePaint.setColor(0xFFFFFFFF);
    redPaint.setColor(0xFFFF0000);
    greenPaint.setColor(0xFF00FF00);
  }

  /**
   * Loads the three countdown bitmaps; only the first one's size is used to centre and scale all
   * three, so they need matching dimensions.
   */
  public void setConfig(TimeCounterConfig config) {
    labelText = config.label;
    Resources res = getResources();
    bitmaps[0] = BitmapHelper.loadBitmapWithConfig(res, config.countdown1, Bitmap.Config.ARGB_8888);
    bitmaps[1] = BitmapHelper.loadBitmapWithConfig(res, config.countdown2, Bitmap.Config.ARGB_8888);
    bitmaps[2] = BitmapHelper.loadBitmapWithConfig(res, config.countdown3, Bitmap.Config.ARGB_8888);
    bitmapWidth = bitmaps[0].getWidth();
    bitmapHeight = bitmaps[0].getHeight();
    halfWidth = bitmapWidth / 2;
    halfHeight = bitmapHeight / 2;
  }

  public void setRecorder(ActionCallback recorder) {
    this.recorder = recorder;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    switch (state) {
    case 1:
      // countdown
      int sinceStartMs = (int) (System.currentTimeMillis() - startTimeMs);
      // Recording begins once the scheduled time is at most 10 ms away; startTimeMs is reset to
      // when start() ran so elapsed time counts from there, and this frame still draws a countdown
      // bitmap.
      if (sinceStartMs >= -10) {
        if (recorder != null) {
          recorder.start();
          startTimeMs = System.currentTimeMillis();
        }
        state = 2;
      }

      // sinceStartMs is negative during the countdown, so -sinceStartMs is the time still remaining;
      // with 2500 ms left this picks bitmaps[2], clamped to the three loaded bitmaps.
      int second = (-sinceStartMs) / 1000;
      second = Math.max(0, Math.min(bitmaps.length - 1, second));
      Bitmap bitmap = bitmaps[second];

      // Move the bitmap's centre to the origin, scale about it, then move it to the view's centre.
      matrix.reset();
      matrix.postTranslate(-halfWidth, -halfHeight);
      // Each bitmap shrinks within its second: with 2500 ms left the remainder is 500, giving 0.2
      // + 0.8 * 0.5 = 0.6, falling toward 0.2 as that second runs out; scale makes a factor of 1
      // match the view height.
      float factor = 0.2f + (0.8f * (-sinceStartMs % 1000) * 0.001f);
      factor *= scale;
      matrix.postScale(factor, factor);
      matrix.postTranslate(getWidth() / 2, getHeight() / 2);
      canvas.drawBitmap(bitmap, matrix, null);

      // Keep redrawing every frame until recording takes over.
      invalidate();
      break;
    case 2:
      // recording
      elapsedMs = (int) (System.currentTimeMillis() - startTimeMs);
      if (elapsedMs < 0) {
        elapsedMs = 0;
      }
      // Recording is capped at 60 seconds: the recorder is stopped and the view enters state 3,
      // and this frame's time is still drawn by the fall-through below.
      if (elapsedMs >= 60000) {
        if (recorder != null) {
          recorder.stop();
        }
        stopRecording();
      } else {
        invalidate();
      }

      // The label blinks: shown for 400 ms of each 500 ms cycle.
      if ((elapsedMs % 500) < 400) {
        canvas.drawText(labelText, 0, labelText.length(), labelX, labelY, redPaint);
      }

      int currentVolume = 0;
      if (recorder != null) {
        currentVolume = recorder.getProgress();
      }      
      // Keep the loudest reading of the current 100 ms slot; at 1234 ms the slot is 12.
      int index = elapsedMs / 100;
      if ((index >= 0) && (index < volumeLevels.length)) {
        if (currentVolume > volumeLevels[index]) {
          volumeLevels[index] = currentVolume;
        }
      }

      // Readings below 900 count as silence, the same threshold getSilentTimes uses; a reading of
      // 10000 fills half the bar height.
      if (currentVolume < 900) {
        currentVolume = 0;
      }
      currentVolume = Math.max(0, Math.min(20000, currentVolume));
      float barHeight = barMaxHeight * (currentVolume / 20000.0f);
      canvas.drawRect(barLeftX, barBottomY - barHeight, barLeftX + barWidth, barBottomY, greenPaint);
      canvas.drawRect(barRightX, barBottomY - barHeight, barRightX + barWidth, barBottomY, greenPaint);
      // purposefully falls through to redraw the timer

    case 3:
      // recording stopped, show the elapsed time
      int tenths = elapsedMs / 100;
      int digit = tenths % 10;
      timeChars[5] = DIGITS[digit];

      int seconds = tenths / 10;
      int units = seconds % 60;
      timeChars[3] = DIGITS[units % 10];
      timeChars[2] = DIGITS[units / 10];

      int minute = seconds / 60;
      timeChars[0] = DIGITS[minute % 10];

      canvas.drawText(timeChars, 0, timeChars.length, timeX, timeY, timePaint);
      break;
    }
  }

  /**
   * Freezes the time, only during countdown or recording, clamped to 100..60000 ms; a stop during
   * the countdown, when startTimeMs is still in the future, therefore reports 100 ms.
   */
  public void stopRecording() {
    if ((state == 2) || (state == 1)) {
      elapsedMs = (int) (System.currentTimeMillis() - startTimeMs);
      if (elapsedMs < 100) {
        elapsedMs = 100;
      }

      if (elapsedMs >= 60000) {
        elapsedMs = 60000;
      }

      state = 3;
      timePaint.setColor(0xFFFFFFFF);
      invalidate();
    }
  }

  /**
   * Clears the previous volume history and schedules recording for countdownMs from now; the time
   * is drawn red until stopRecording turns it white.
   */
  public void startCountdown() {
    for (int ii = 0; ii < volumeLevels.length; ii++) {
      volumeLevels[ii] = 0;
    }
    startTimeMs = System.currentTimeMillis() + countdownMs;
    state = 1;
    timePaint.setColor(0xFFFF0000);
    invalidate();
  }

  public void setCountdownDuration(int countdownMs) {
    this.countdownMs = countdownMs;
  }

  /**
   * Returns silent intervals in milliseconds as IntRange items, or null when no completed slot was
   * quiet. A range starts at its first quiet slot and ends 1 ms before the next loud slot, or at
   * elapsedMs if silence lasts to the end; slots 3 to 5 quiet between loud ones give 300 to 599.
   */
  public ArrayList getSilentTimes() {
    IntRange silentRange = null;
    ArrayList times = null;

    for (int ii = 0; (ii < (elapsedMs / 100)) && (ii < volumeLevels.length); ii++) {
      if (volumeLevels[ii] < 900) {
        if (silentRange == null) {
          silentRange = new IntRange(ii * 100, ii * 100);
          if (times == null) {
            times = new ArrayList();
          }
          times.add(silentRange);
        }
      } else {
        if (silentRange != null) {
          silentRange.setEnd((ii * 100) - 1);
          silentRange = null;
        }
      }
    }

    if (silentRange != null) {
      silentRange.setEnd(elapsedMs);
    }

    return times;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    timeTextSize = 0.6f * h;
    labelTextSize = 0.32f * h;
    timePaint.setTextSize(timeTextSize);
    timePaint.setStrokeWidth(0.1f * h);
    redPaint.setTextSize(labelTextSize);
    timePaint.setStrokeWidth(0.02f * h);

    Paint.FontMetrics fm = timePaint.getFontMetrics();
    // Ascent is negative, so subtracting it turns a top edge into a baseline: the time's top sits
    // at h - timeTextSize - 1, and the label's top at y = 1.
    timeY = h - timeTextSize - 1 - fm.ascent;
    fm = redPaint.getFontMetrics();
    labelY = 1 - fm.ascent;

    Rect r = new Rect();
    timePaint.getTextBounds(timeChars, 0, timeChars.length, r);
    // Centre the time string as measured with its current characters; the volume bars sit one bar
    // width outside each end of it.
    timeX = (w - r.width()) / 2;

    barWidth = 0.1f * r.width();
    barMaxHeight = h;
    barLeftX = timeX - (2 * barWidth);
    barRightX = timeX + r.width() + barWidth;
    barBottomY = h;

    redPaint.getTextBounds(labelText, 0, labelText.length(), r);
    labelX = (w - r.width()) / 2;

    // Scale at which a countdown bitmap fills the view height; bitmapHeight comes from setConfig.
    scale = h / bitmapHeight;
  }
}
