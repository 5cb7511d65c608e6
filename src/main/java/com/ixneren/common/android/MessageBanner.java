/*
 * Draws a rounded, gradient-filled banner with an optional icon and shadowed text near the top of
 * a view, and animates changes to its content. The constructor sizes the text from the view's
 * current size and derives the banner rectangle, corner radius and invalidation area from it.
 * setContent keeps the old content and restarts an 800 ms animation. During the first half, draw
 * slides the old content down and out while the new content drops in; during the second half it
 * pulses the banner's size, invalidating each frame until the animation ends.
 */
package com.ixneren.common.android;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

/**
 * A customizable banner for displaying text in a view.
 */
public class MessageBanner {
	private View view;
	private String text;
	private Bitmap icon;
	private RectF bounds = new RectF();
	private RectF clipRect = new RectF();
	private RectF innerBounds = new RectF();
	private RectF contentRect;
	private Rect invalidateRect;

	private final static int[] GRADIENT_COLORS = new int[] {
		Color.argb(180, 130,130,130), 
		Color.argb(190, 90,90,90), 
		Color.argb(200, 70,70,70)};

	private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	float cornerRadius;

	float textX;
	float textY;
	float iconX;
	float iconY;
	private String previousText = null;
	float previousTextX;
	private Bitmap previousIcon = null;
	float previousIconX;
	float previousIconY;

	static final int ANIM_DURATION = 800;
	long animStartTime = 0;


	/**
	 * The view must already be laid out, since its size is read here, and text must not be null.
	 */
	MessageBanner(View view, Bitmap icon, String text){
		this.view = view;
		this.text = text;
		this.icon = icon;

		int width = view.getWidth();
		int height = view.getHeight();

		int iconHeight = icon == null ? 0 : icon.getHeight();

		backgroundPaint.setStyle(Paint.Style.FILL);

		borderPaint.setColor(Color.rgb(180, 180,180));
		borderPaint.setStrokeWidth(2);
		borderPaint.setStyle(Paint.Style.STROKE);

		textPaint.setColor(Color.WHITE);
		textShadowPaint.setColor(Color.BLACK);

		shadowPaint.setColor(Color.argb(180, 0, 0, 0));
		shadowPaint.setMaskFilter(new BlurMaskFilter(7, BlurMaskFilter.Blur.OUTER));

		float textSize = Math.min(width, height) * 0.06f;
		textPaint.setTextSize(textSize);

		Rect textBounds = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), textBounds);

		float textWidth = textBounds.width();
		// For text 600 px wide in a 500 px view, 600/(0.85*500) is about 1.41, so size and width
		// are divided by that and the text becomes 425 px wide.
		float textResizeToFit = textWidth / (0.85f * width);

		if (textResizeToFit > 1){
			textSize = textSize / textResizeToFit;
			textWidth = textWidth / textResizeToFit;

			textPaint.setTextSize(textSize);
		}

		textShadowPaint.setTextSize(textSize);
		float padding = 0.4f * textSize;
		float contentHeight = Math.max(textSize, iconHeight);
		float bannerHeight = 2 * padding + contentHeight;
		// The rectangle's height is bannerHeight plus one padding. With textSize 20 and no icon,
		// padding is 8, so the rectangle runs from y 8 to 52.
		contentRect = new RectF(padding, padding, width - padding,  bannerHeight + padding + padding);
		float invalidateMargin = contentRect.height() * 0.1f;
		// The rectangle is widened by 10% of the banner height plus one pixel, which covers the
		// pulse in draw that grows bounds by at most that much.
		invalidateRect = new Rect(
				(int)(contentRect.left - invalidateMargin -1), 
				(int)(contentRect.top - invalidateMargin -1), 
				(int)(contentRect.right + invalidateMargin+1), 
				(int)(contentRect.bottom + invalidateMargin+1));

		cornerRadius = padding;

		backgroundPaint.setShader(new LinearGradient(
				0, contentRect.top,
				0 , contentRect.bottom,
				GRADIENT_COLORS, null, Shader.TileMode.CLAMP));

		layoutText();
		// The start is set one duration ahead. draw clamps the negative time to 0 and shows the
		// banner still for 800 ms, then runs 800 ms of animation in which only the pulse shows,
		// because there is no previous text.
		animStartTime = System.currentTimeMillis() + ANIM_DURATION;
	}

	public void draw(Canvas canvas) {

		float animTime = 0;
		float offscreenOffset = 0;
		if (animStartTime > 0){
			// animTime is the fraction of the duration that has passed: 0 to 0.5 slides the
			// content, 0.5 to 1 pulses, and 1 or more ends the animation by zeroing animStartTime.
			animTime = (System.currentTimeMillis() - animStartTime)/((float)ANIM_DURATION);
			// Dropping the previous content at the halfway mark moves draw to the single-content
			// branch below.
			if (animTime >= 0.5f){
				previousText = null;
				previousIcon = null;
			}

			if (animTime >= 1.0f){
				animStartTime = 0;
			}else if (animTime < 0){
				animTime = 0;
			}

			if (animTime < 0.5f){
				offscreenOffset = contentRect.height()*animTime*2;
			}

			invalidateBounds();
		}

		float swobble = 0;
		if (animTime >= 0.5f){
			swobble = (animTime - 0.5f)*4;
		}

		// This is a triangle wave over two cycles that peaks at 0.1. animTime 0.625 gives a raw
		// value of 0.5 and the full 0.1, while animTime 0.5, 1, or any time with no animation
		// gives 0.
		swobble = 0.1f*(1-Math.abs(swobble - (int)swobble - 0.5f)*2);

		float swobbleOffset = swobble * contentRect.height();
		bounds.left = contentRect.left - swobbleOffset;
		bounds.top = contentRect.top - swobbleOffset;
		bounds.right = contentRect.right + swobbleOffset;
		bounds.bottom = contentRect.bottom + swobbleOffset;

		// The shadow is clipped to a strip from the bottom corners to 7 px below, the blur radius,
		// so it shows only under the banner.
		canvas.save(Canvas.CLIP_SAVE_FLAG);
		clipRect.top = bounds.bottom - cornerRadius;
		clipRect.bottom = bounds.bottom + 7;
		clipRect.left = bounds.left;
		clipRect.right = bounds.right;
		canvas.clipRect(clipRect);

		innerBounds.top = bounds.top;
		innerBounds.bottom = bounds.bottom;
		innerBounds.left = bounds.left + 3;
		innerBounds.right = bounds.right - 3;
		canvas.drawRoundRect(innerBounds, cornerRadius, cornerRadius, shadowPaint);
		canvas.restore();	

		canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, backgroundPaint);

		if (previousText == null){
			if (icon != null){
				canvas.drawBitmap(icon, iconX, iconY, null);
			}
			canvas.drawText(text, textX + 3, textY + 3, textShadowPaint);
			canvas.drawText(text, textX, textY, textPaint);
		}else{
			// Clipping to contentRect hides the parts of the old and new content that have slid
			// outside the banner.
			canvas.save(Canvas.CLIP_SAVE_FLAG);
			canvas.clipRect(contentRect);

			if (previousIcon != null){
				canvas.drawBitmap(previousIcon, previousIconX, previousIconY + offscreenOffset, null);
			}
			// Old text reuses textY, because its vertical position depends only on the rectangle
			// and the text size, and neither changes after construction.
			canvas.drawText(previousText, previousTextX + 3, textY + 3 + offscreenOffset, textShadowPaint);
			canvas.drawText(previousText, previousTextX, textY + offscreenOffset, textPaint);

			if (icon != null){
				// New content starts one banner height above its resting place and reaches it at
				// animTime 0.5.
				canvas.drawBitmap(icon, iconX, iconY + offscreenOffset - contentRect.height(), null);
			}
			canvas.drawText(text, textX + 3, textY + 3 + offscreenOffset - contentRect.height(), textShadowPaint);
			canvas.drawText(text, textX, textY + offscreenOffset - contentRect.height(), textPaint);

			canvas.restore();	
		}
		canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, borderPaint);
	}

	private void invalidateBounds() {
		view.invalidate(invalidateRect);
	}

	public void setText(String text){
		setContent(null, text);
	}

	public void setContent(Bitmap icon, String text){
		// Unchanged content returns early so the animation does not restart. The icon is compared
		// by reference.
		if (text.equals(this.text) && icon == this.icon){
			return;
		}

		previousText = this.text;
		previousTextX = textX;
		previousIcon = this.icon;
		previousIconX = iconX;
		previousIconY = iconY;

		this.text = text;
		this.icon = icon;

		layoutText();

		animStartTime = System.currentTimeMillis();

		invalidateBounds();
	}

	private void layoutText() {
		float padding = textPaint.getTextSize()*0.4f;

		Paint.FontMetrics fontMetric = textPaint.getFontMetrics();
		Rect textBounds = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), textBounds);
		// A line of textSize height is centred vertically, and the baseline is moved down by the
		// ascent, which FontMetrics reports as negative.
		textY = contentRect.top - fontMetric.ascent + (contentRect.height() - textPaint.getTextSize()) / 2f;

		iconY = icon == null ? 0 : contentRect.top + (contentRect.height() - icon.getHeight())/2f;

		int iconWidth = icon == null ? 0 : icon.getWidth();
		// Space taken by the icon and the padding after it
		int iconGap = icon == null ? 0 : (int)padding + iconWidth;

		// The icon, gap and text are centred as one block and pinned to the left edge when wider
		// than the banner. Width 400, icon 32, padding 8 and text 200 give iconX 80 and textX 120
		// past the left edge.
		iconX = (contentRect.width() - iconGap - textBounds.width())/2f + contentRect.left;
		if (iconX < contentRect.left){
			iconX = contentRect.left;
		}
		textX = iconX + iconGap;
	}

}
