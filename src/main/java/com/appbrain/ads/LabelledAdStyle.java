/*
 * Builds a compact banner as a vertical stack: a one-line title over an upper-cased bold button,
 * both centered on an ArcBackgroundDrawable. The background needs two distinct colors, so a darker
 * bottom color is derived when the two match. The button's border takes its fill from a
 * LabelGradientFactory over the banner height.
 */
package com.appbrain.ads;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.InsetDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import cmn.TextButton;
import cmn.TextLabel;

import com.appbrain.graphics.BorderDrawable;
import com.appbrain.graphics.ButtonDrawables;

public final class LabelledAdStyle implements AdStyle {
    @Override
    public final View createView(Context context, String appName, String label, AdColors colors, int height,
            OnClickListener clickListener) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextLabel text = new TextLabel(context);
        text.setMaxLines(1);
        text.setText(appName);
        text.setTextSize(13);
        text.setPadding((int) (2 * density), (int) (2 * density), (int) (2 * density),
                0);
        text.setTextColor(colors.titleColor);
        int bottomColor = colors.backgroundBottom;
        if (bottomColor == colors.backgroundTop) {
            // If the two colors are identical, use a color that is slightly
            // different for the bottom color.
            int rgb = colors.backgroundTop;
            // Each channel is scaled in place and then re-masked, which drops bits that spill into
            // the channel below. For 0xFF808080, red 0x800000 becomes 0x799999 and then 0x790000,
            // giving 0xFF797979 with alpha kept.
            int r = (int) (.95 * (rgb & 0x00FF0000));
            int g = (int) (.95 * (rgb & 0x0000FF00));
            int b = (int) (.95 * (rgb & 0x000000FF));
            bottomColor = (rgb & 0xff000000) | (r & 0x00FF0000) | (g & 0x0000FF00) | (b & 0x000000FF);
        }
        ArcBackgroundDrawable backgroundDrawable = new ArcBackgroundDrawable(this, colors.backgroundTop, bottomColor, colors, density);
        layout.setBackgroundDrawable(backgroundDrawable);
        // The title row is fixed at 20 density-scaled pixels, and its padding has no bottom, so
        // the button sits close beneath it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (20 * density));
        params.gravity = Gravity.CENTER;
        layout.addView(text, params);
        TextButton button = new TextButton(context);
        BorderDrawable border = BorderDrawable.create(context, 0.5f, colors.buttonBorder);
        border.getStrokePaint().setStrokeWidth(1 * density);
        border.setShaderFactory(new LabelGradientFactory(this, height, colors));
        button.setTextColor(colors.buttonText);
        // toUpperCase uses the default locale.
        button.setText(label.toUpperCase());
        button.setTextSize(12);
        button.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // The inset of 2 is not density-scaled, unlike the 1-density stroke and the 4-density
        // padding.
        button.setBackgroundDrawable(new InsetDrawable(ButtonDrawables.create(context, border), 2));
        int padding = (int) (4 * density);
        button.setPadding(padding, padding, padding, padding);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) (2 * density);
        params.rightMargin = (int) (2 * density);
        // Zero top margin keeps the button tight to the title. Only this button receives the click
        // listener.
        params.topMargin = 0;
        params.bottomMargin = (int) (2 * density);
        params.gravity = Gravity.CENTER;
        button.setOnClickListener(clickListener);
        layout.addView(button, params);
        return layout;
    }
}
