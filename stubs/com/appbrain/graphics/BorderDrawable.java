// A stand-in for the AppBrain SDK's button shape (com.appbrain.graphics.BorderDrawable), which
// can't be had: a rounded rectangle filled by the ShapeDrawable paint (whose shader the caller's
// ShaderFactory gives) and outlined by a stroke paint in the border colour.
package com.appbrain.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;

public class BorderDrawable extends ShapeDrawable {
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private BorderDrawable(float cornerRadius) {
        super(new RoundRectShape(new float[] {cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius}, null, null));
    }

    /**
     * The stroke is strokeWidth dp wide; the corners are rounded by 4 dp.
     */
    public static BorderDrawable create(Context context, float strokeWidth, int borderColor) {
        float density = context.getResources().getDisplayMetrics().density;
        BorderDrawable drawable = new BorderDrawable(4 * density);
        drawable.strokePaint.setStyle(Paint.Style.STROKE);
        drawable.strokePaint.setStrokeWidth(strokeWidth * density);
        drawable.strokePaint.setColor(borderColor);
        return drawable;
    }

    public Paint getStrokePaint() {
        return strokePaint;
    }

    @Override
    protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
        super.onDraw(shape, canvas, paint);
        shape.draw(canvas, strokePaint);
    }
}
