/*
 * Builds a single-row banner with a two-line title beside a bold button, on a top-to-bottom
 * gradient of the background colors. The button's border takes its fill from a RowGradientFactory
 * over the banner height, and only the button gets the click listener.
 */
package com.appbrain.ads;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import cmn.TextButton;
import cmn.TextLabel;

import com.appbrain.graphics.BorderDrawable;
import com.appbrain.graphics.ButtonDrawables;

/**
 * The style that displays everything in a single row
 */
public final class RowAdStyle implements AdStyle {
    @Override
    public final View createView(Context context, String appName, String label, AdColors colors, int height,
            OnClickListener clickListener) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        TextLabel text = new TextLabel(context);
        text.setMaxLines(2);
        text.setText(appName);
        text.setTextSize(13);
        // Padding and margins in this style are raw pixel counts, so unlike the other styles they
        // do not grow with screen density.
        text.setPadding(6, 6, 6, 6);
        text.setTextColor(colors.titleColor);
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {colors.backgroundTop, colors.backgroundBottom});
        layout.setBackgroundDrawable(gradientDrawable);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // With zero widths and a weight sum of 3, the title's weight 2 and the button's weight 1
        // split the row two thirds to one third.
        params.weight = 2;
        layout.addView(text, params);
        TextButton button = new TextButton(context);
        button.setMaxLines(2);
        // Unlike the other styles, the stroke width is not changed after creation.
        BorderDrawable border = BorderDrawable.create(context, 2.0f, colors.buttonBorder);
        border.setShaderFactory(new RowGradientFactory(this, height, colors));
        button.setTextColor(colors.buttonText);
        button.setText(label);
        button.setTextSize(13);
        button.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        button.setBackgroundDrawable(ButtonDrawables.create(context, border));
        button.setPadding(8, 8, 8, 8);
        params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        params.leftMargin = 4;
        params.rightMargin = 4;
        params.topMargin = 4;
        params.bottomMargin = 4;
        params.gravity = Gravity.CENTER_VERTICAL;
        button.setOnClickListener(clickListener);
        layout.addView(button, params);
        layout.setWeightSum(3);
        return layout;
    }
}
