/*
 * Paints the two-color background, then fills the band between the bottom edge and the lower half
 * of a wide oval with the arc color. setBounds rebuilds the path on each resize and draw uses it,
 * so bounds must be set before the first draw.
 */
package com.appbrain.ads;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.appbrain.graphics.TwoColorDrawable;

@SuppressLint("DrawAllocation")
final class ArcBackgroundDrawable extends TwoColorDrawable {
    final LabelledAdStyle owner;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Path arcPath;
    private final float density;

    ArcBackgroundDrawable(LabelledAdStyle owner, int topColor, int bottomColor, AdColors colors,
            float density) {
        super(topColor, bottomColor);
        this.owner = owner;
        this.density = density;
        paint.setColor(colors.arcColor);
    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawPath(arcPath, paint);
    }

    @Override
    public final void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        arcPath = new Path();
        arcPath.moveTo(left, bottom);
        // At density 1 with bounds 0,0,320,50, the oval spans x -30..350 and y -50..33, so the arc
        // dips to y 33 at x 160 and the area below it is filled.
        arcPath.arcTo(new RectF(
                left - 30 * density, top - 50 * density,
                right + 30 * density, (bottom - top) * 2 / 3 + top),
                180, -180);
        arcPath.lineTo(right, bottom);
        arcPath.lineTo(left, bottom);
    }
}
