/*
 * Draws a centred, rounded speech bubble containing one or more lines of bold text. The
 * constructor splits the text on newlines and does all layout once, using the parent view's
 * current size and density, so the parent must already be measured. draw then paints a blurred
 * shadow strip under the bubble, the fill, a layered border, shadowed text and a translucent
 * highlight across the top. Layout results live in fields that draw reads, and both methods use
 * tempRect as scratch space.
 */
package com.ixneren.common.android;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

public class SpeechBubbleDrawer {
	private static final int OUTER_BORDER_COLOR = Color.argb(40, 0, 0, 0);
	private static final int INNER_BORDER_COLOR = Color.argb(210, 255, 255, 255);
	private static final int FILL_COLOR = Color.argb(220, 29, 45, 86);
	private static final int HIGHLIGHT_COLOR = Color.argb(50, 255, 255, 255);
	private RectF bubbleRect=new RectF();
	private RectF tempRect=new RectF();	
	private Path arrowPath = new Path();
	private float strokeWidth;
	private float hairlineWidth;
	private float cornerRadius;
	private float padding;
	private float lineHeight;
	private TextLine[] lines;
	/**
	 * -1 means the bubble is centred vertically; any other value is the bubble's top edge in
	 * pixels.
	 */
	private int topY=-1;
	Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public SpeechBubbleDrawer(View parent, int topY, String text) {
		this.topY=topY;
		
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(FILL_COLOR);
		borderPaint.setStyle(Paint.Style.STROKE);
		
		highlightPaint.setStyle(Paint.Style.FILL);
		highlightPaint.setColor(HIGHLIGHT_COLOR);

		shadowPaint.setColor(0xff000000);
		// An OUTER blur paints only outside the shape's edge, giving a soft halo rather than a
		// filled shadow.
		shadowPaint.setMaskFilter(new BlurMaskFilter(16, BlurMaskFilter.Blur.OUTER));

		
		// An empty string gives one empty line. A trailing newline adds no line, because split
		// drops trailing empty strings.
		String[] rawLines = text.split("\n");
		lines = new TextLine[rawLines.length];		
		for (int i=0; i 	<lines.length; i++) {
			lines[i] = new TextLine();
			lines[i].text = rawLines[i];
		}	
		
		layout(parent);
	}
	
	private void layout(View parent) {
		float density = parent.getContext().getResources().getDisplayMetrics().density;
		// Every size scales with screen density; for example, at density 2 the corner radius is 20
		// px and the padding 40 px.
		cornerRadius = 10 * density;
		
		strokeWidth = 3 * density;
		hairlineWidth = 0.5f * density;

		textPaint.setTextSize(18 * density);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		
		lineHeight = 18 * density;
		padding = 20 * density;
		
		float horizontalTextPadding = 14 * density;
		
		// The height is padding above and below plus one lineHeight per line; for example, 2 lines
		// at density 1 give 20 + 36 + 20 = 76 px.
		float textHeight = padding + lines.length * lineHeight + padding;

		Rect r = new Rect();
		
		int maxWidth = 0;
		for (int i=0; i<lines.length; i++) {
			TextLine line = lines[i];
			
			textPaint.getTextBounds(line.text, 0, line.text.length(), r);
			// getTextBounds measures the ink, so each width is the tight glyph extent, and draw
			// centres the line with it.
			line.width = r.width();
			maxWidth = Math.max(maxWidth, line.width);
		}
		
		float textWidth = maxWidth + horizontalTextPadding + horizontalTextPadding;
		
		// The bubble is centred vertically only when no top was given; it is always centred
		// horizontally.
		if (topY == -1) {
			bubbleRect.top = (parent.getHeight() - textHeight)/2;	
		} else {
			bubbleRect.top = topY;
		}
		
		
		bubbleRect.left = (parent.getWidth() - textWidth)/2;
		bubbleRect.bottom = bubbleRect.top + textHeight;
		bubbleRect.right = bubbleRect.left + textWidth;
		
		// Builds the highlight shape: from the left edge two radii below the top, up around the
		// top-left corner, along the top, around the top-right corner, and down to the same depth
		// on the right.
		arrowPath.reset();
		arrowPath.moveTo(bubbleRect.left, bubbleRect.top + 2 * cornerRadius);
		arrowPath.lineTo(bubbleRect.left, bubbleRect.top + cornerRadius);

		tempRect.top = bubbleRect.top;
		tempRect.left = bubbleRect.left;
		tempRect.bottom = bubbleRect.top + 2 * cornerRadius;
		tempRect.right = bubbleRect.left + 2 * cornerRadius;
		arrowPath.arcTo(tempRect, 180, 90);
		
		arrowPath.lineTo(bubbleRect.right - cornerRadius, bubbleRect.top );

		tempRect.left = bubbleRect.right - 2 * cornerRadius;
		tempRect.right = bubbleRect.right;
		arrowPath.arcTo(tempRect, 270, 90);
		
		arrowPath.lineTo(bubbleRect.right, bubbleRect.top +2 * cornerRadius);
		
		// The highlight closes with a curve back to its start. Both control points sit one radius
		// lower, 20% of the width either side of centre, so the lower edge sags downward.
		float ctrlY = bubbleRect.top + 3 * cornerRadius;
		float middleX = bubbleRect.left + bubbleRect.width() / 2;
		float dX = bubbleRect.width() * 0.2f;
		
		arrowPath.cubicTo(middleX + dX, ctrlY, middleX - dX, ctrlY, bubbleRect.left, bubbleRect.top + 2 * cornerRadius);
	}
	
	public void draw(Canvas c) {
		// The shadow is clipped to a 16-pixel strip just below the bubble, widened by the stroke
		// width, so only the halo under the bottom edge shows; restore removes the clip before the
		// fill.
		c.save(Canvas.CLIP_SAVE_FLAG);
		tempRect.top = bubbleRect.bottom;
		tempRect.bottom = tempRect.top + 16;
		tempRect.left = bubbleRect.left - strokeWidth;
		tempRect.right = bubbleRect.right + strokeWidth;
		c.clipRect(tempRect);
		
		tempRect.top = bubbleRect.top;
		tempRect.bottom = bubbleRect.bottom;
		tempRect.left = bubbleRect.left + 8;
		tempRect.right = bubbleRect.right - 8;
		c.drawRoundRect(bubbleRect, cornerRadius, cornerRadius, shadowPaint);

		c.restore();

		c.drawRoundRect(bubbleRect, cornerRadius, cornerRadius, fillPaint);
		
		borderPaint.setColor(OUTER_BORDER_COLOR);
		borderPaint.setStrokeWidth(hairlineWidth);
		c.drawRoundRect(bubbleRect, cornerRadius, cornerRadius, borderPaint);

		float roundedRectStrokeWidth = strokeWidth;
		borderPaint.setStrokeWidth(roundedRectStrokeWidth);
		
		// The thick inner border is drawn on a rectangle grown by half the stroke, so the stroke's
		// inner edge meets the bubble's edge; the corner radius grows by the same amount to stay
		// concentric.
		tempRect.top = bubbleRect.top - strokeWidth/2;
		tempRect.left = bubbleRect.left - strokeWidth/2;
		tempRect.bottom = bubbleRect.bottom + strokeWidth/2;
		tempRect.right = bubbleRect.right + strokeWidth/2;
		
		float inAndOutDelta = roundedRectStrokeWidth/2;
		
		float strokedCornerRadius = cornerRadius + inAndOutDelta;
		
		borderPaint.setColor(INNER_BORDER_COLOR);
		borderPaint.setStrokeWidth(roundedRectStrokeWidth);
		c.drawRoundRect(tempRect, strokedCornerRadius, strokedCornerRadius, borderPaint);

		// The rectangle grows by another half stroke, out to the thick border's outer edge, where
		// a hairline is traced in the faint outer colour.
		tempRect.top -= inAndOutDelta;
		tempRect.left -= inAndOutDelta;
		tempRect.bottom += inAndOutDelta;
		tempRect.right += inAndOutDelta;
		float outerStrokedCornerRadius = strokedCornerRadius + hairlineWidth;
		borderPaint.setColor(OUTER_BORDER_COLOR);
		borderPaint.setStrokeWidth(hairlineWidth);
		c.drawRoundRect(tempRect, outerStrokedCornerRadius, outerStrokedCornerRadius, borderPaint);

		// The first baseline is the top plus padding minus the ascent, which is negative, so glyph
		// tops sit at the padding.
		float y = bubbleRect.top + padding - textPaint.ascent();
		for (int i=0; i 	<lines.length; i++) {
			TextLine line = lines[i];
			
			float x = bubbleRect.left + bubbleRect.width()/2 - line.width/2;
			
			// A black copy is drawn 2 pixels higher first, then the light grey text over it, for
			// an embossed look.
			textPaint.setColor(0xff000000);
			c.drawText(line.text, x, y-2, textPaint);

			textPaint.setColor(Color.rgb(220, 220, 220));
			c.drawText(line.text, x, y, textPaint);
			
			y += lineHeight;
		}	
		
		// The highlight is drawn last, so its translucent white lightens the top of the fill, the
		// border and the text alike.
		c.drawPath(arrowPath, highlightPaint);
	}
}
