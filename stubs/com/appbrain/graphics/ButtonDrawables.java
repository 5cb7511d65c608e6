// A stand-in for the AppBrain SDK's button backgrounds (com.appbrain.graphics.ButtonDrawables),
// which can't be had: the border shape, with a dark shade of the same shape over it while pressed.
package com.appbrain.graphics;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;

public class ButtonDrawables {

    public static Drawable create(Context context, BorderDrawable border) {
        ShapeDrawable pressedShade = new ShapeDrawable(border.getShape());
        pressedShade.getPaint().setColor(0x40000000);
        StateListDrawable shade = new StateListDrawable();
        shade.addState(new int[] {android.R.attr.state_pressed}, pressedShade);
        return new LayerDrawable(new Drawable[] {border, shade});
    }
}
