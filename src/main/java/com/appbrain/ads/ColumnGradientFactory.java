/*
 * Supplies the column button's fill: a vertical gradient from buttonTop to buttonBottom over the
 * banner height fixed at construction.
 */
package com.appbrain.ads;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.ShapeDrawable.ShaderFactory;

final class ColumnGradientFactory extends ShaderFactory {
    final ColumnAdStyle owner;
    private final int height;
    private final AdColors colors;

    ColumnGradientFactory(ColumnAdStyle owner, int height, AdColors colors) {
        this.owner = owner;
        this.height = height;
        this.colors = colors;
    }

    /**
     * w and h are ignored, so with height 75 every size gets the gradient from y 0 to 75, clamped
     * to buttonBottom below.
     */
    @Override
    public final Shader resize(int w, int h) {
        return new LinearGradient(0, 0, 0, height, new int[] {
                    colors.buttonTop, colors.buttonBottom
                },
                null, TileMode.CLAMP);
    }
}
