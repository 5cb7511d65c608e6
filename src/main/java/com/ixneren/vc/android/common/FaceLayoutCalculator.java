package com.ixneren.vc.android.common;

import android.graphics.RectF;

import com.ixneren.vc.android.common.actor.Body;
import com.ixneren.vc.android.common.actor.Eyes;
import com.ixneren.vc.android.common.actor.HeadPose;
import com.ixneren.vc.android.common.actor.HeadThingPose;
import com.ixneren.vc.android.common.actor.Mouth;

public class FaceLayoutCalculator {
	public float frameLeft;
	public float frameTop;
	public float unitWidth;
	public float scaledWidth;
	public float centerX;
	public float centerY;
	public float originX;
	public float originY;
	
	public float labelX;
	public float labelY;
	public float labelWidth;

	public float secondLabelX;
	public float secondLabelY;
	public float secondLabelWidth;
	
	
	/**
	 * Places the body and head from the scales and the centre. Head width is multiplied by
	 * both rect sides, while body width uses only the rect width.
	 */
	public static void layoutFromCenter(FaceLayoutCalculator layout, Body body, HeadPose pose, Mouth mouth, Eyes eyes, float scale, float scaleY, float centerX, float centerY, float faceRectWidth, float faceRectHeight, float deltaHconX, float deltaHconY) {
		float bodyScale = scale;
		float unitWidth = body.getNaturalWidth() * bodyScale * faceRectWidth;
		float unitHeight = unitWidth / body.getAspectRatio();
		float headWidth = pose.getNaturalWidth() * scale * faceRectWidth * faceRectHeight;
		float headHeight = headWidth / pose.getAspectRatio();
		
		layout.unitWidth = unitWidth;
		layout.scaledWidth = headWidth;
		
		layout.centerX = centerX * scale;
		layout.centerY = centerY * scaleY;
		// The body's anchor point (hcon) is placed on the centre, and the frame is moved back from
		// it by the anchor fractions.
		layout.frameLeft = layout.centerX - body.getHconX() * unitWidth;
		layout.frameTop = layout.centerY - body.getHconY() * unitHeight;

		final float headHconFactorX = pose.getHconX() * deltaHconX;
		final float headHconFactorY = pose.getHconY() * deltaHconY;
		// The head origin is the centre minus the head anchor fractions, each scaled by the
		// deltaHcon factors.
		layout.originX = layout.centerX - headHconFactorX * headWidth;
		layout.originY = layout.centerY - headHconFactorY * headHeight;
		
		placeFirstLabel(layout, pose, mouth);
		placeSecondLabel(layout, pose, eyes);
	}
	
	public static void layoutAt(FaceLayoutCalculator layout, Body body, HeadPose pose, Mouth mouth, Eyes eyes, float scale, float scaleY, float centerX, float centerY, float faceRectWidth, float faceRectHeight, float deltaHconX, float deltaHconY) {
		float bodyScale = scale;
		float unitWidth = body.getNaturalWidth() * bodyScale * faceRectWidth;
		float unitHeight = unitWidth / body.getAspectRatio();
		float headWidth = pose.getNaturalWidth() * scale * faceRectWidth * faceRectHeight;
		float headHeight = headWidth / pose.getAspectRatio();
		
		layout.unitWidth = unitWidth;
		layout.scaledWidth = headWidth;
		
		// The frame bottom sits at centerY*scaleY and the frame is centred horizontally on
		// centerX*scale; the centre is then taken from the body anchor.
		layout.frameTop = centerY * scaleY - unitHeight;
		layout.frameLeft = centerX * scale - unitWidth / 2;
		layout.centerX = layout.frameLeft + unitWidth * body.getHconX();
	    layout.centerY = layout.frameTop + unitHeight * body.getHconY();

		final float headHconFactorX = pose.getHconX() * deltaHconX;
		final float headHconFactorY = pose.getHconY() * deltaHconY;
		layout.originX = layout.centerX - headHconFactorX * headWidth;
		layout.originY = layout.centerY - headHconFactorY * headHeight;
		
		placeFirstLabel(layout, pose, mouth);
		placeSecondLabel(layout, pose, eyes);
	}
	
	/**
	 * Scales the body and head to fit inside the given rect and centres them in it.
	 */
	public static void layoutFitted(FaceLayoutCalculator layout, 
			Body body, HeadPose pose, Mouth mouth, Eyes eyes, RectF boundingRect,
			float characterSize, float deltaHconX, float deltaHconY) {

			float faceRectWidth = boundingRect.width();
			float faceRectHeight = boundingRect.height();
			
			// get the ratio of head to body -- that way we know head size
			float headToBodyFactor = (pose.getNaturalWidth() / body.getNaturalWidth());

			float unitWidth = boundingRect.width();
			float unitHeight = unitWidth / body.getAspectRatio();
			float headWidth = headToBodyFactor * characterSize * unitWidth;
			float headHeight = headWidth / pose.getAspectRatio();
			float headHconFactorX = pose.getHconX() * deltaHconX;
			float headHconFactorY = pose.getHconY() * deltaHconY;
			float bodyHconFactorX = body.getHconX();
			float bodyHconFactorY = body.getHconY();
			
			// The combined width takes the larger extent on each side of the shared anchor. For
			// example, if the head reaches 30 left and 70 right and the body 50 and 50, the total
			// is 50 + 70 = 120.
			final float totalWidth = Math.max(headWidth * headHconFactorX, unitWidth * bodyHconFactorX) 
					+ Math.max(headWidth * (1f - headHconFactorX), unitWidth * (1f - bodyHconFactorX));
			
			final float totalHeight = Math.max(headHeight * headHconFactorY, unitHeight * bodyHconFactorY) 
					+ Math.max(headHeight * (1f - headHconFactorY), unitHeight * (1f - bodyHconFactorY));

			final float horizontalFittedScale = faceRectWidth / totalWidth;
			final float verticalFittedScale = faceRectHeight / totalHeight;
			// min() of the two fits makes both width and height fit inside the rect.
			final float fittedScale = Math.min(horizontalFittedScale, verticalFittedScale);
			
			
			unitWidth *= fittedScale;
			unitHeight *= fittedScale;
			headWidth *= fittedScale;
			headHeight *= fittedScale;
			
			layout.unitWidth = unitWidth;
			layout.scaledWidth = headWidth;
			
			// Total height from the head top to the body bottom, with the head anchor lined up on
			// the body anchor. It is used to centre the character vertically.
			final float ratio = headHeight + unitHeight - bodyHconFactorY * unitHeight - (1f - headHconFactorY) * headHeight;
			layout.frameLeft = boundingRect.left + (faceRectWidth - unitWidth) / 2;
			layout.frameTop = faceRectHeight - (faceRectHeight - ratio) / 2 - unitHeight + boundingRect.top;

			layout.centerX = layout.frameLeft + body.getHconX() * unitWidth;
		    layout.centerY = layout.frameTop + body.getHconY() * unitHeight;
			layout.originX = layout.centerX - headHconFactorX * headWidth;
			layout.originY = layout.centerY - headHconFactorY * headHeight; 
			
			placeFirstLabel(layout, pose, mouth);
			placeSecondLabel(layout, pose, eyes);
	}
	
	/**
	 * Fits the head alone. Because unitWidth equals the rect width, verticalRatio is always 1, so
	 * the fit can only shrink on height.
	 */
	public static void layoutFitToRect(FaceLayoutCalculator layout, HeadPose pose, Mouth mouth, Eyes eyes, RectF boundingRect) {
		float faceRectWidth = boundingRect.width();
		float faceRectHeight = boundingRect.height();
		float unitWidth = boundingRect.width();
		float unitHeight = unitWidth / pose.getAspectRatio();
		
		float verticalRatio = faceRectWidth / unitWidth;
		float horizontalRatio = faceRectHeight / unitHeight;
		float fittedScale = Math.min(verticalRatio, horizontalRatio);
		
		unitWidth *= fittedScale;
		unitHeight *= fittedScale;
		
		layout.scaledWidth = unitWidth;
		// The origin is relative to the rect's own corner; left and top are not added, unlike in
		// layoutFitted.
		layout.originX = (boundingRect.width() - unitWidth)/2;
		layout.originY = (boundingRect.height() - unitHeight)/2;
		
		placeFirstLabel(layout, pose, mouth);
		placeSecondLabel(layout, pose, eyes);
	}

	/**
	 * A null mouth sets labelWidth to 0, which marks the label as absent. The other label fields
	 * are left unchanged.
	 */
	private static void placeFirstLabel(FaceLayoutCalculator layout, HeadPose pose, Mouth mouth) {
		if (mouth == null) {
			layout.labelWidth = 0; 
		} else {
			float headWidth = layout.scaledWidth; 
			float headHeight = headWidth / pose.getAspectRatio();

			float labelWidth = mouth.getBhf() * headWidth;
			float labelHeight = labelWidth / mouth.getAspectRatio();

			layout.labelWidth = labelWidth;

			// The mouth's own anchor point (cx, cy) is placed on the head's mouth point (mcX,
			// mcY).
			layout.labelX = layout.originX + headWidth * pose.getMcX() - labelWidth * mouth.getCx();
			layout.labelY = layout.originY + headHeight * pose.getMcY() - labelHeight * mouth.getCy();
		}
	}

	private static void placeSecondLabel(FaceLayoutCalculator layout, HeadPose pose, Eyes eyes) {
		if (eyes == null) {
			layout.secondLabelWidth = 0; 
		} else {
			float headWidth = layout.scaledWidth; 
			float headHeight = headWidth / pose.getAspectRatio();

			float labelWidth = eyes.getBodyHeightRatio() * headWidth;
			float labelHeight = labelWidth / eyes.getAspectRatio();

			layout.secondLabelWidth = labelWidth;

			layout.secondLabelX = layout.originX + headWidth * pose.getIcX() - labelWidth * eyes.getDefaultHconX();
			layout.secondLabelY = layout.originY + headHeight * pose.getIcY() - labelHeight * eyes.getDefaultHconY();
		}
	}
	
	public void layoutLabel(HeadThingPose pose, RectF dest) {
		float labelWidth = scaledWidth * pose.getNaturalWidth();
		float labelHeight = labelWidth / pose.getAspectRatio();

		// Both the x and y anchors are scaled by scaledWidth, not by head height.
		float centerX = originX + scaledWidth * pose.getHconX();
		float centerY = originY + scaledWidth * pose.getHconY();
		
		dest.left = centerX - labelWidth * pose.getConX();
		dest.top = centerY - labelHeight * pose.getConY();
		dest.right = dest.left + labelWidth;
		dest.bottom = dest.top + labelHeight;
	}
}
