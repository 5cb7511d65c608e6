// A stand-in for the AppBrain SDK's two-colour background (com.appbrain.graphics.TwoColorDrawable),
// which can't be had: a vertical gradient over its bounds from the first colour at the top to the
// second at the bottom.
package com.appbrain.graphics;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.Drawable;

public class TwoColorDrawable extends Drawable {
    private final int topColor;
    private final int bottomColor;
    private final Paint paint = new Paint();

    public TwoColorDrawable(int topColor, int bottomColor) {
        this.topColor = topColor;
        this.bottomColor = bottomColor;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        paint.setShader(new LinearGradient(0, bounds.top, 0, bounds.bottom, topColor, bottomColor,
                TileMode.CLAMP));
        canvas.drawRect(bounds, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
