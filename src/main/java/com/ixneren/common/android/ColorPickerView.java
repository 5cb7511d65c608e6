/*
 * Draws a hue ring around a square where horizontal position is saturation and vertical position
 * is value, and turns touches on either control into a color. Touches go through onTouchEvent to
 * setHueFromAngle or setSaturationValue. Those update the shared hueColor, saturation and value
 * fields, redraw, and call notifyColorChanged, which mixes the color and passes it to the
 * listener. setColor works the other way: it splits an RGB color into those fields without calling
 * the listener. onSizeChanged must run before drawing or touch handling because it sets the
 * center, radius, square and the ring and brightness shaders.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    /**
     * Paints for the disc behind the ring (left with its default color), the ring stroke, the
     * black-to-white square, the transparent-to-hue overlay and the cursor outline.
     */
    private Paint backgroundPaint, ringPaint, valuePaint, huePaint, cursorPaint;
    /**
     * Set in onSizeChanged; radius is the centerline of the ring stroke.
     */
    private float centerX, centerY, radius, cursorRadius;
    private RectF squareRect;
    /**
     * Fully saturated color chosen on the ring; notifyColorChanged mixes its channels in by
     * saturation.
     */
    private int hueColor;
    private int color;
    /**
     * When set by touch, value and saturation stay in 0..1: saturation is the cursor's x fraction
     * across the square and value its y fraction down it.
     */
    private float value;
    private float saturation;
    private ColorChangeListener listener;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        // Ring thickness of 20 dp, converted to pixels with the screen density.
        ringPaint.setStrokeWidth(20 * getResources().getDisplayMetrics().density);
        valuePaint = new Paint();
        huePaint = new Paint();
        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorPaint.setStyle(Paint.Style.STROKE);
        squareRect = new RectF();
    }

    /**
     * Splits an RGB color into hueColor, saturation and value and redraws. The largest channel
     * picks the branch, and maxValue stretches that channel to 1. Example: orange r 1, g 0.5, b 0
     * gives maxValue 1, hg middle(0.5, 0, 1) = 0.5, hueColor rgb(255, 127, 0), saturation 1 and
     * value 0.
     */
    public void setColor(int color) {
        this.color = color;
        float r = Color.red(color) / 255f;
        float g = Color.green(color) / 255f;
        float b = Color.blue(color) / 255f;
        // Hue components: the smallest channel is dropped and taken off the middle one, black is
        // treated as red
        float hr;
        if (r == 0 && g == 0 && b == 0) {
            // Without this, black would give a largest channel of 0 and maxValue would be 1 / 0;
            // instead hueColor is red, saturation 0 and value 0.
            hr = 1;
        } else {
            hr = r;
        }
        float maxValue;
        float hg;
        float hb;
        if (hr >= g && hr >= b) {
            maxValue = 1f / hr;
            if (g >= b) {
                hb = 0;
                hg = middle(g, b, hr);
            } else {
                hg = 0;
                hb = middle(b, g, hr);
            }
        } else if (g >= hr && g >= b) {
            maxValue = 1f / g;
            if (hr >= b) {
                hb = 0;
                hg = g;
                hr = middle(hr, b, g);
            } else {
                hg = g;
                hr = 0;
                hb = middle(b, r, g);
            }
        } else {
            maxValue = 1f / b;
            if (hr >= g) {
                hg = 0;
                hb = b;
                hr = middle(hr, g, b);
            } else {
                hg = middle(g, r, b);
                hr = 0;
                hb = b;
            }
        }
        // Hue channels scaled so the largest is 1; the blue one is scaled inline below.
        float sr = hr * maxValue;
        float sg = hg * maxValue;
        hueColor = Color.rgb((int)(sr * 255), (int)(sg * 255), (int)(maxValue * hb * 255));
        float maxChannel;
        // The tolerances absorb float rounding when finding which original channel became 1 and
        // which became 0 in the hue.
        if (sr >= 0.99999) {
            maxChannel = r;
        } else if (sg >= 0.99999) {
            maxChannel = g;
        } else {
            maxChannel = b;
        }
        float minChannel;
        if (sr <= 0.0001) {
            minChannel = r;
        } else if (sg <= 0.0001) {
            minChannel = g;
        } else {
            minChannel = b;
        }
        // The picker mixes each channel as value * (1 - s) + hue * s, so the largest channel minus
        // the smallest is s, and the smallest is value * (1 - s).
        float newSaturation = maxChannel - minChannel;
        float newValue;
        // At saturation 1 the gray part vanishes and value cannot be recovered, so it is set to 0
        // instead of dividing by zero.
        if (newSaturation == 1) {
            newValue = 0;
        } else {
            newValue = minChannel / (1 - newSaturation);
        }
        this.saturation = newSaturation;
        this.value = newValue;
        // Rebuilds the square's overlay for the new hueColor; onSizeChanged calls it again once
        // the square has a size.
        updateHueShader();
        invalidate();
    }

    /**
     * The middle channel, lowered by the smallest one so that it ends up at (mid - min) / (max -
     * min) once scaled by 1 / max. A gray has no hue, so 0 is given.
     */
    private static float middle(float mid, float min, float max) {
        // Example: mid 0.5, min 0.2, max 0.8 gives 0.3 / 0.6 * 0.8 = 0.4, which becomes 0.5 after
        // scaling by 1 / 0.8.
        return max == min ? 0 : (mid - min) / (max - min) * max;
    }
    
    public int getColor() {
        return this.color;
    }
    
    public void setOnColorChangeListener(ColorChangeListener listener) {
        this.listener = listener;
    }
    
    /**
     * Lays out everything from the view size. The ring stroke is kept inside the smaller side, the
     * square's half-width is half the ring radius, and the cursor is a fifth of that half-width.
     * Example: a 400 by 400 view at density 1 gives stroke 20, radius 190, a square from 105 to
     * 295 on each axis and cursor radius 19.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = (float)(w / 2);
        centerY = (float)(h / 2);
        radius = 0.5f * Math.min(w, h) - 0.5f * ringPaint.getStrokeWidth();
        SweepGradient hueGradient = new SweepGradient(centerX, centerY, sweepColors, null);
        ringPaint.setShader(hueGradient);
        float rectRadius = 0.5f * radius;
        squareRect.left = centerX - rectRadius;
        squareRect.top = centerY - rectRadius;
        squareRect.right = centerX + rectRadius;
        squareRect.bottom = centerY + rectRadius;
        cursorRadius = 0.2f * rectRadius;
        // Vertical black-to-white gradient under the hue overlay, so y in the square sets
        // brightness.
        LinearGradient brightnessGradient = new LinearGradient(squareRect.left, squareRect.top, squareRect.left, squareRect.bottom, 
                Color.BLACK, Color.WHITE, Shader.TileMode.CLAMP);
        valuePaint.setShader(brightnessGradient);
        updateHueShader();
    }
    
    private void updateHueShader() {
        // Horizontal gradient from transparent at the left edge to hueColor at the right, drawn
        // over the brightness gradient so that x sets how much hue shows; it uses squareRect as it
        // currently stands.
        LinearGradient hueGradient = new LinearGradient(squareRect.left, squareRect.top, squareRect.right, squareRect.top, Color.TRANSPARENT, hueColor, Shader.TileMode.CLAMP);
        huePaint.setShader(hueGradient);
    }
    
    /**
     * Order matters: the disc, then the ring, then the brightness square, then the hue overlay on
     * top of it. The cursor is drawn twice at the same spot, a 4 px black stroke and then a 2 px
     * white one, so it shows on both light and dark areas.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, backgroundPaint);
        canvas.drawCircle(centerX, centerY, radius, ringPaint);
        canvas.drawRect(squareRect, valuePaint);
        canvas.drawRect(squareRect, huePaint);
        float cursorX = squareRect.left + saturation * squareRect.width();
        float cursorY = squareRect.top + value * squareRect.height();
        cursorPaint.setStrokeWidth(4);
        cursorPaint.setColor(Color.BLACK);
        canvas.drawCircle(cursorX, cursorY, cursorRadius, cursorPaint);
        cursorPaint.setStrokeWidth(2);
        cursorPaint.setColor(Color.WHITE);
        canvas.drawCircle(cursorX, cursorY, cursorRadius, cursorPaint);
    }
    
    /**
     * Blends one 0..255 channel: p 0 gives c1 and p 1 gives c2; for example 255 to 0 at p 0.5
     * gives 255 + round(-127.5) = 128.
     */
    private int interpolate(int c1, int c2, float p) {
        return c1 + Math.round(p * (c2 - c1));
    }

    /**
     * Same stop order as the ring's sweep gradient, with red at both ends so a full turn comes
     * back to red.
     */
    private static final int[] sweepColors = { Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED };
    
    /**
     * Turns an offset from the center into a hue by interpolating between the two stops around the
     * angle; with screen y growing downward, atan2 turns the same way as the sweep gradient.
     * Example: straight below the center gives h 0.25 and sectionFloat 1.5 over six spans, halfway
     * from magenta to blue: rgb(128, 0, 255).
     */
    private void setHueFromAngle(int[] colors, float x, float y) {
        // Angle as a fraction of a full turn (2 * PI)
        float h = (float) Math.atan2(y, x) / 6.2831855f;
        // atan2 returns -PI..PI, so negative fractions are shifted into 0..1.
        if (h < 0) {
            h = 1 + h;
        }
        // The ends are taken directly, which keeps section + 1 inside the table.
        if (h <= 0f) {
            hueColor = colors[0];
        } else if (h >= 1f) {
            hueColor = colors[colors.length - 1];
        } else {
            float sectionFloat = h * (colors.length - 1);
            int section = (int) sectionFloat;
            float p = sectionFloat - section;
            int c1 = colors[section];
            int c2 = colors[section + 1];
            hueColor = Color.rgb(
                    interpolate(Color.red(c1), Color.red(c2), p),
                    interpolate(Color.green(c1), Color.green(c2), p),
                    interpolate(Color.blue(c1), Color.blue(c2), p)
                    );     
        }
        updateHueShader();
        invalidate();
        notifyColorChanged();
    }
    
    /**
     * The square is centered on the view, so a center offset of 0 maps to 0.5 and half a side
     * either way maps to 0 or 1. Drags outside the square are clamped. Example: with a square 190
     * wide, x -95 gives saturation 0 and x 47.5 gives 0.75.
     */
    private void setSaturationValue(float x, float y) {
        saturation = 0.5f + x / squareRect.width();
        saturation = Math.min(1f, Math.max(0f, saturation));
        value = 0.5f + y / squareRect.height();
        value = Math.min(1f, Math.max(0f, value));
        invalidate();
        notifyColorChanged();
    }
    
    private void notifyColorChanged() {
        // Each channel is value * 255 * (1 - s) + hue * s, truncated; value 1, saturation 0.5 and
        // a red hue give rgb(255, 127, 127).
        color = Color.rgb((int)(value * 255 * (1 - saturation) + Color.red(hueColor) * saturation),
                (int)(value * 255 * (1 - saturation) + Color.green(hueColor) * saturation),
                (int)(value * 255 * (1 - saturation) + Color.blue(hueColor) * saturation));
        if (listener != null) {
            listener.onColorChanged(color);
        }
    }
    
    /**
     * Records which control the gesture began on; set on ACTION_DOWN and cleared on ACTION_UP, so
     * moves keep following that control even after the finger leaves it.
     */
    private boolean draggingRing, draggingSquare;
    
    /**
     * Offsets dx and dy are measured from the view center, which is the form both handlers take.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float dx = x - centerX;
        float dy = y - centerY;
        boolean hit;
        switch(event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Any distance at or beyond sqrt(0.8) of the radius counts as the ring, including
                // points outside its outer edge; with radius 190 that starts at about 170.
                boolean inRing = dx * dx + dy * dy >= radius * radius * 0.8f;
                if (inRing) {
                    setHueFromAngle(sweepColors, dx, dy);
                    draggingRing = true;
                    hit = true;
                } else if (squareRect.contains(x, y)) {
                    setSaturationValue(dx, dy);
                    draggingSquare = true;
                    hit = true;
                } else {
                    // Returning false on ACTION_DOWN means the view gets no further events from
                    // this gesture.
                    hit = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (draggingRing) {
                    setHueFromAngle(sweepColors, dx, dy);
                } else if (draggingSquare) {
                    setSaturationValue(dx, dy);
                }
                // Moves are consumed even when neither drag flag is set.
                hit = true;
                break;
            case MotionEvent.ACTION_UP:
                draggingRing = false;
                draggingSquare = false;
                hit = true;
                break;
            default:
                hit = super.onTouchEvent(event);
        }
        return hit;
    }

}
