/*
 * Computes pixel positions and sizes for a character's body, head, mouth and eyes, and writes them
 * into the public fields of a layout object. Each of the four static layout methods sizes the body
 * and/or head, then places them through their anchor fractions (hcon) around a shared centre
 * point. Each then calls placeMouth and placeEyes, which read the headWidth, headLeft and headTop
 * values just written, so the head must be placed before them. layoutHeadThing reads those same
 * head fields to place an accessory rect, so it only gives sensible results after a layout call.
 * Heights are never stored; they are rebuilt from a width and the actor's aspect ratio.
 */
package com.ixneren.vc.android.common;

import android.graphics.RectF;

import com.ixneren.vc.android.common.actor.Body;
import com.ixneren.vc.android.common.actor.Eyes;
import com.ixneren.vc.android.common.actor.HeadPose;
import com.ixneren.vc.android.common.actor.HeadThingPose;
import com.ixneren.vc.android.common.actor.Mouth;

public class FaceLayoutCalculator {
	/**
	 * Body and head sizes are kept as widths only; readers recover heights by dividing by the
	 * matching aspect ratio.
	 */
	public float bodyLeft;
	public float bodyTop;
	public float bodyWidth;
	public float headWidth;
	/**
	 * The point where the body's anchor lies and around which the head's anchor is placed.
	 */
	public float centerX;
	public float centerY;
	public float headLeft;
	public float headTop;
	
	public float mouthLeft;
	public float mouthTop;
	/**
	 * Zero when the layout call had no mouth; mouthLeft and mouthTop then keep whatever they held
	 * before.
	 */
	public float mouthWidth;

	public float eyesLeft;
	public float eyesTop;
	/**
	 * Zero when the layout call had no eyes, with eyesLeft and eyesTop left as they were.
	 */
	public float eyesWidth;
	
	
	/**
	 * Places the body and head from the scales and the centre. Head width is multiplied by
	 * both rect sides, while body width uses only the rect width.
	 */
	public static void layoutFromCenter(FaceLayoutCalculator layout, Body body, HeadPose pose, Mouth mouth, Eyes eyes, float scale, float scaleY, float centerX, float centerY, float faceRectWidth, float faceRectHeight, float deltaHconX, float deltaHconY) {
		float bodyScale = scale;
		// Example: natural width 0.5, scale 2 and faceRectWidth 100 give bodyWidth 100; an aspect
		// ratio of 2 then gives bodyHeight 50.
		float bodyWidth = body.getNaturalWidth() * bodyScale * faceRectWidth;
		float bodyHeight = bodyWidth / body.getAspectRatio();
		float headWidth = pose.getNaturalWidth() * scale * faceRectWidth * faceRectHeight;
		float headHeight = headWidth / pose.getAspectRatio();
		
		layout.bodyWidth = bodyWidth;
		layout.headWidth = headWidth;
		
		// The incoming centre is in unscaled units: x is multiplied by scale and y by scaleY.
		layout.centerX = centerX * scale;
		layout.centerY = centerY * scaleY;
		// The body's anchor point (hcon) is placed on the centre, and the body is moved back from
		// it by the anchor fractions.
		layout.bodyLeft = layout.centerX - body.getHconX() * bodyWidth;
		// Example: centre (200, 300), a 100x50 body and hcon (0.5, 0.25) give bodyLeft 150 and
		// bodyTop 287.5.
		layout.bodyTop = layout.centerY - body.getHconY() * bodyHeight;

		// deltaHconX/Y multiply the head's anchor fractions; with 1 the head's own anchor lands
		// exactly on the centre, and other values slide the head relative to it.
		final float headHconFactorX = pose.getHconX() * deltaHconX;
		final float headHconFactorY = pose.getHconY() * deltaHconY;
		layout.headLeft = layout.centerX - headHconFactorX * headWidth;
		layout.headTop = layout.centerY - headHconFactorY * headHeight;
		
		// Mouth and eyes must come after the head fields are set, because both read headWidth,
		// headLeft and headTop.
		placeMouth(layout, pose, mouth);
		placeEyes(layout, pose, eyes);
	}
	
	/**
	 * Sizes the body and head as layoutFromCenter does, but treats the given point as the body's
	 * bottom-centre rather than its anchor.
	 */
	public static void layoutAt(FaceLayoutCalculator layout, Body body, HeadPose pose, Mouth mouth, Eyes eyes, float scale, float scaleY, float centerX, float centerY, float faceRectWidth, float faceRectHeight, float deltaHconX, float deltaHconY) {
		float bodyScale = scale;
		float bodyWidth = body.getNaturalWidth() * bodyScale * faceRectWidth;
		float bodyHeight = bodyWidth / body.getAspectRatio();
		float headWidth = pose.getNaturalWidth() * scale * faceRectWidth * faceRectHeight;
		float headHeight = headWidth / pose.getAspectRatio();
		
		layout.bodyWidth = bodyWidth;
		layout.headWidth = headWidth;
		
		// The body bottom sits at centerY*scaleY and the body is centred horizontally on
		// centerX*scale; the centre is then taken from the body anchor.
		layout.bodyTop = centerY * scaleY - bodyHeight;
		layout.bodyLeft = centerX * scale - bodyWidth / 2;
		// Example: point (200, 300), scale 1, a 100x50 body and hcon (0.5, 0.25) give bodyTop 250,
		// bodyLeft 150, centerX 200 and centerY 262.5.
		layout.centerX = layout.bodyLeft + bodyWidth * body.getHconX();
	    layout.centerY = layout.bodyTop + bodyHeight * body.getHconY();

		final float headHconFactorX = pose.getHconX() * deltaHconX;
		final float headHconFactorY = pose.getHconY() * deltaHconY;
		layout.headLeft = layout.centerX - headHconFactorX * headWidth;
		layout.headTop = layout.centerY - headHconFactorY * headHeight;
		
		placeMouth(layout, pose, mouth);
		placeEyes(layout, pose, eyes);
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

			float bodyWidth = boundingRect.width();
			float bodyHeight = bodyWidth / body.getAspectRatio();
			// The head is sized from the body through their natural-width ratio, so characterSize
			// 1 keeps the natural head-to-body proportion and larger values enlarge only the head.
			float headWidth = headToBodyFactor * characterSize * bodyWidth;
			float headHeight = headWidth / pose.getAspectRatio();
			float headHconFactorX = pose.getHconX() * deltaHconX;
			float headHconFactorY = pose.getHconY() * deltaHconY;
			float bodyHconFactorX = body.getHconX();
			float bodyHconFactorY = body.getHconY();
			
			// Both anchors sit on one point, so the width left of it is the larger of the head's
			// and body's left parts, plus the larger of their right parts. Example: a body 100
			// wide with hcon 0.5 gives 50 and 50; a head 80 wide with hconX 0.25 gives 20 and 60;
			// the total is 50 + 60 = 110.
			final float totalWidth = Math.max(headWidth * headHconFactorX, bodyWidth * bodyHconFactorX) 
					+ Math.max(headWidth * (1f - headHconFactorX), bodyWidth * (1f - bodyHconFactorX));
			
			final float totalHeight = Math.max(headHeight * headHconFactorY, bodyHeight * bodyHconFactorY) 
					+ Math.max(headHeight * (1f - headHconFactorY), bodyHeight * (1f - bodyHconFactorY));

			final float horizontalFittedScale = faceRectWidth / totalWidth;
			final float verticalFittedScale = faceRectHeight / totalHeight;
			// The smaller ratio is used so both axes fit. Example: a 220-wide rect over a total of
			// 110 gives 2, but if the height ratio is 1.5 then 1.5 wins.
			final float fittedScale = Math.min(horizontalFittedScale, verticalFittedScale);
			
			
			bodyWidth *= fittedScale;
			bodyHeight *= fittedScale;
			headWidth *= fittedScale;
			headHeight *= fittedScale;
			
			layout.bodyWidth = bodyWidth;
			layout.headWidth = headWidth;
			
			// The vertical span is the head's part above the shared anchor plus the body's part
			// below it.
			final float characterHeight = headHeight + bodyHeight - bodyHconFactorY * bodyHeight - (1f - headHconFactorY) * headHeight;
			// The body is centred on its own width, not on the combined width, so a head that
			// sticks out to one side is not balanced.
			layout.bodyLeft = boundingRect.left + (faceRectWidth - bodyWidth) / 2;
			// Puts the body's bottom at the bottom of a characterHeight band centred in the rect.
			// Example: rect height 200 at top 0, characterHeight 160 and bodyHeight 100 give
			// bodyTop 200 - 20 - 100 = 80, so the body ends at 180.
			layout.bodyTop = faceRectHeight - (faceRectHeight - characterHeight) / 2 - bodyHeight + boundingRect.top;

			// The centre is taken back from the body anchor, and the head hangs from it exactly as
			// in the other two methods.
			layout.centerX = layout.bodyLeft + body.getHconX() * bodyWidth;
		    layout.centerY = layout.bodyTop + body.getHconY() * bodyHeight;
			layout.headLeft = layout.centerX - headHconFactorX * headWidth;
			layout.headTop = layout.centerY - headHconFactorY * headHeight; 
			
			placeMouth(layout, pose, mouth);
			placeEyes(layout, pose, eyes);
	}
	
	/**
	 * Fits the head alone. Because headWidth equals the rect width, widthRatio is always 1, so
	 * the fit can only shrink on height.
	 */
	public static void layoutFitToRect(FaceLayoutCalculator layout, HeadPose pose, Mouth mouth, Eyes eyes, RectF boundingRect) {
		float faceRectWidth = boundingRect.width();
		float faceRectHeight = boundingRect.height();
		float headWidth = boundingRect.width();
		float headHeight = headWidth / pose.getAspectRatio();
		
		// Example: a 100x80 rect and aspect ratio 1 give headHeight 100, heightRatio 0.8, and so
		// an 80x80 head with headLeft 10 and headTop 0.
		float widthRatio = faceRectWidth / headWidth;
		float heightRatio = faceRectHeight / headHeight;
		float fittedScale = Math.min(widthRatio, heightRatio);
		
		headWidth *= fittedScale;
		headHeight *= fittedScale;
		
		layout.headWidth = headWidth;
		// Only the rect's width and height enter these offsets; its left and top do not.
		layout.headLeft = (boundingRect.width() - headWidth)/2;
		layout.headTop = (boundingRect.height() - headHeight)/2;
		
		placeMouth(layout, pose, mouth);
		placeEyes(layout, pose, eyes);
	}

	/**
	 * A null mouth sets mouthWidth to 0, which marks the mouth as absent. The other mouth fields
	 * are left unchanged.
	 */
	private static void placeMouth(FaceLayoutCalculator layout, HeadPose pose, Mouth mouth) {
		if (mouth == null) {
			layout.mouthWidth = 0; 
		} else {
			float headWidth = layout.headWidth; 
			float headHeight = headWidth / pose.getAspectRatio();

			// The mouth width is the fraction getBhf of the head width.
			float mouthWidth = mouth.getBhf() * headWidth;
			float mouthHeight = mouthWidth / mouth.getAspectRatio();

			layout.mouthWidth = mouthWidth;

			// The mouth's own anchor (getCx, getCy fractions) is placed on the head's mouth point
			// (getMcX, getMcY fractions). Example: a head at left 10 that is 80 wide with McX 0.5
			// puts the point at 50, and a 20-wide mouth with Cx 0.5 gets mouthLeft 40.
			layout.mouthLeft = layout.headLeft + headWidth * pose.getMcX() - mouthWidth * mouth.getCx();
			layout.mouthTop = layout.headTop + headHeight * pose.getMcY() - mouthHeight * mouth.getCy();
		}
	}

	/**
	 * Mirrors placeMouth with the head's eye point (getIcX, getIcY). A null eyes sets only
	 * eyesWidth to 0.
	 */
	private static void placeEyes(FaceLayoutCalculator layout, HeadPose pose, Eyes eyes) {
		if (eyes == null) {
			layout.eyesWidth = 0; 
		} else {
			float headWidth = layout.headWidth; 
			float headHeight = headWidth / pose.getAspectRatio();

			float eyesWidth = eyes.getBodyHeightRatio() * headWidth;
			float eyesHeight = eyesWidth / eyes.getAspectRatio();

			layout.eyesWidth = eyesWidth;

			layout.eyesLeft = layout.headLeft + headWidth * pose.getIcX() - eyesWidth * eyes.getDefaultHconX();
			layout.eyesTop = layout.headTop + headHeight * pose.getIcY() - eyesHeight * eyes.getDefaultHconY();
		}
	}
	
	/**
	 * Writes the accessory's rect into dest from the head fields alone. Its width is a fraction of
	 * headWidth, and its own anchor (getConX, getConY) is aligned on the head point.
	 */
	public void layoutHeadThing(HeadThingPose pose, RectF dest) {
		float thingWidth = headWidth * pose.getNaturalWidth();
		float thingHeight = thingWidth / pose.getAspectRatio();

		// Both the x and y anchors are scaled by headWidth, not by head height.
		float centerX = headLeft + headWidth * pose.getHconX();
		float centerY = headTop + headWidth * pose.getHconY();
		
		dest.left = centerX - thingWidth * pose.getConX();
		dest.top = centerY - thingHeight * pose.getConY();
		dest.right = dest.left + thingWidth;
		dest.bottom = dest.top + thingHeight;
	}
}
