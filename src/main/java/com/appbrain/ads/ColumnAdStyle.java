/*
 * Builds a banner as a horizontal row: a two-line serif title on a top-to-bottom background
 * gradient, beside a bold button centered in its own vertical column. The button's border takes
 * its fill from a ColumnGradientFactory sized to the banner height. Only the button gets the click
 * listener, so taps on the title do nothing.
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
 * The style that shows a separate column with the button
 */
public final class ColumnAdStyle implements AdStyle {
    @Override
    public final View createView(Context context, String appName, String label, AdColors colors, int height,
            OnClickListener clickListener) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        TextLabel text = new TextLabel(context);
        text.setMaxLines(2);
        text.setText(appName);
        text.setTextSize(13);
        // Density-scaled sizes are truncated, so at density 1.5 the 12 and 6 become 18 and 9
        // pixels.
        text.setPadding((int) (12 * density), (int) (6 * density), (int) (12 * density),
                (int) (6 * density));
        text.setTextColor(colors.titleColor);
        text.setTypeface(Typeface.SERIF);
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {colors.backgroundTop, colors.backgroundBottom});
        layout.setBackgroundDrawable(gradientDrawable);
        // Zero width with weight 7 out of the sum of 10 set at the end gives the title 70% of the
        // row width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.weight = 7;
        layout.addView(text, params);
        TextButton button = new TextButton(context);
        button.setMaxLines(2);
        BorderDrawable border = BorderDrawable.create(context, 0.5f, colors.buttonBorder);
        border.getStrokePaint().setStrokeWidth(3 * density);
        // The stroke is 3 density-scaled pixels wide. The fill is a vertical gradient spanning the
        // banner height, not the button's own size.
        border.setShaderFactory(new ColumnGradientFactory(this, height, colors));
        button.setTextColor(colors.buttonText);
        button.setText(label);
        button.setTextSize(13);
        button.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        button.setBackgroundDrawable(ButtonDrawables.create(context, border));
        button.setPadding((int) (6 * density), (int) (6 * density), (int) (6 * density),
                (int) (6 * density));

        // The column takes the remaining 30% share, and the button keeps its wrapped size centered
        // inside it.
        LinearLayout colLayout = new LinearLayout(context);
        colLayout.setOrientation(LinearLayout.VERTICAL);

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        colLayout.addView(button, params);

        params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 3;
        params.leftMargin = (int) (2 * density);
        params.rightMargin = (int) (2 * density);
        params.topMargin = (int) (2 * density);
        params.bottomMargin = (int) (2 * density);
        params.gravity = Gravity.CENTER;
        button.setOnClickListener(clickListener);
        layout.addView(colLayout, params);
        layout.setWeightSum(10);
        return layout;
    }
}
