/*
 * Turns one still face image into one mouth-shape frame. render builds a new control-point grid
 * from the template landmarks and lets applyExpression displace it for the requested shape. It
 * then builds a quad mesh from template and displaced positions and warps the source bitmap into a
 * new bitmap of the same size. drawFeatures paints the mouth opening black over that result. For a
 * spoken talk type it then composites the resolver's first two layers, clipped to the opening. The
 * bitmap, template and resolver are set once in the constructor and never reassigned.
 */
package com.ixneren.vc.android.export;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Region;

import com.ixneren.common.geometry.FloatPoint;
import com.ixneren.common.android.BitmapHelper;
import com.ixneren.common.android.warp.MeshWarper;
import com.ixneren.vc.android.common.actor.MouthShape;
import com.ixneren.vc.android.common.actor.TalkType;

public class MouthRenderer {
	/**
	 * The ten shapes listed here do not include E or FLAT, although applyExpression and
	 * drawFeatures both handle those two.
	 */
	static final MouthShape[] expressions = new MouthShape[]{
		MouthShape.AAAH,
		MouthShape.A,
		MouthShape.AA,
		MouthShape.AAA,
		MouthShape.SMILE_SMALL,
		MouthShape.SMILE_LARGE,
		MouthShape.KISS,
		MouthShape.O,
		MouthShape.SAD,
		MouthShape.DISAPPOINTED
	};
	
	AccessoryResolver accessoryResolver;
	
	private Bitmap sourceBitmap;
	private Landmarks shapeTemplate;
	
	public MouthRenderer(Bitmap sourceBitmap, Landmarks shapeTemplate, AccessoryResolver accessoryResolver) {
		this.sourceBitmap = sourceBitmap;
		this.shapeTemplate = shapeTemplate;
		this.accessoryResolver = accessoryResolver;
	}
	
	
	
	/**
	 * Returns a new ARGB_8888 bitmap the size of the source. The resources are used only to load
	 * the accessory layers for a talk type.
	 */
	public Bitmap render(Resources resources, MouthShape expressionCode, TalkType talkType) {
		
		// A fresh grid on each call means one call's displacements never add onto another call's
		// grid.
		ControlPointGrid cp = new ControlPointGrid(this.shapeTemplate);
		applyExpression(cp, expressionCode);
		
		MeshWarper mw = this.buildWarpMesh(cp);
		
		// The output has the source's exact size, so the warp maps the image onto itself and the
		// features below can use grid coordinates directly as pixels.
		Bitmap output = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(),
				Bitmap.Config.ARGB_8888);		
		
		mw.warp(this.sourceBitmap, output);
		
		// Features are drawn after the warp, so the black opening and layers sit over the warped
		// face instead of being bent by it.
		drawFeatures(resources, cp, expressionCode, talkType, output);

		return output;
	}
	
	
	/**
	 * Covers the left and right strips of the image, beside the mouth, with six quads each. Each
	 * strip is split at the corner height and at the jaw height. Image corners, the edge points
	 * and the ends of topRow and bottomRow appear unchanged in both sets of four points.
	 */
	private MeshWarper buildWarpMesh(ControlPointGrid cp) {
		MeshWarper mw = new MeshWarper();
		
		// image corners
		FloatPoint tl = new FloatPoint(0.0f, 0.0f);
		FloatPoint tr = new FloatPoint(this.shapeTemplate.width, 0.0f);
		FloatPoint bl = new FloatPoint(0.0f, this.shapeTemplate.height);
		FloatPoint br = new FloatPoint(this.shapeTemplate.width, this.shapeTemplate.height);
		
		// image edge points level with the mouth corners
		FloatPoint leftEdge = new FloatPoint(0.0f, this.shapeTemplate.top);
		// Each side is split at its own corner's height: top goes with the left corner and bottom
		// with the right corner, matching itl and ibr below.
		FloatPoint rightEdge = new FloatPoint(this.shapeTemplate.width, this.shapeTemplate.bottom);
		
		// image edge points level with the jaw
		FloatPoint ilt = new FloatPoint(0.0f, this.shapeTemplate.leftJawY);
		FloatPoint irt = new FloatPoint(this.shapeTemplate.width, this.shapeTemplate.rightJawY);
		
		// mouth corners
		FloatPoint itl = new FloatPoint(this.shapeTemplate.left, this.shapeTemplate.top);
		FloatPoint ibr = new FloatPoint(this.shapeTemplate.right, this.shapeTemplate.bottom);
		
		// In each quad the first set uses the template corner (itl or ibr) or a sixthRow end. The
		// second set puts innerSecond or innerBottom ends in those places, and these are the only
		// points that differ.
		FloatPoint isl = cp.innerSecond[0];
		FloatPoint isr = cp.innerSecond[6];
		
		FloatPoint iitl = cp.sixthRow[0];
		FloatPoint iitr = cp.sixthRow[6];
		
		FloatPoint ibbl = cp.innerBottom[0];
		FloatPoint ibbr = cp.innerBottom[6];
							
		// left, above the mouth corner
		mw.addQuad(
				tl, cp.topRow[0], itl, leftEdge,
				tl, cp.topRow[0], isl, leftEdge);
		
		// left, between the mouth corner and the jaw
		mw.addQuad(
				leftEdge, itl, iitl, ilt,
				leftEdge, isl, ibbl, ilt);
		
		// left, below the jaw
		mw.addQuad(
				ilt, iitl, cp.bottomRow[0], bl,
				ilt, ibbl, cp.bottomRow[0], bl);
		
		// right, above the mouth corner
		mw.addQuad(
				cp.topRow[6], tr, rightEdge, ibr,
				cp.topRow[6], tr, rightEdge, isr);
		
		// right, between the mouth corner and the jaw
		mw.addQuad(
				ibr, rightEdge, irt, iitr,
				isr, rightEdge, irt, ibbr);

		// right, below the jaw
		mw.addQuad(
				iitr, irt, br, cp.bottomRow[6],
				ibbr, irt, br, cp.bottomRow[6]);
		
		// Called after all six border quads are added, on the same mesh that render then warps
		// with.
		cp.applyTo(mw);
		
		return mw;
	}

	
	/**
	 * Moves the grid in place for one shape. Each amount is prop times width, so a shape scales
	 * with mouth size. For example, a 200 px span with A passes 0.03 × 200 = 6 px to nudgeEdges
	 * and nudgeOuterRows, together with that row's per-point factors.
	 */
	void applyExpression(ControlPointGrid controlPoints, MouthShape mouthShape) {
		// Measured once, before any change, so every call in a case uses the undistorted span,
		// even after shrinkToCenter.
		float width = controlPoints.thirdRow[6].x - controlPoints.thirdRow[0].x;
		
		switch (mouthShape) {
		case A:
			{
				float prop = 0.03f;
				controlPoints.nudgeEdges(prop * width, 1.00f, 1.00f);
				controlPoints.nudgeOuterRows(prop * width, 1.50f, 2.00f, 2.00f, 2.00f, 1.50f,
													1.50f, 2.00f, 2.00f, 2.00f, 1.50f);
			}
			break;				
		case AA:
			{
				float prop = 0.07f;
				controlPoints.nudgeEdges(prop * width, 1.00f, 1.00f);
				controlPoints.nudgeOuterRows(prop * width, 1.60f, 1.90f, 2.00f, 1.90f, 1.60f,
								   						   1.60f, 1.90f, 2.00f, 1.90f, 1.60f);
			}
			break;
		case AAA:
			{
				float prop = 0.13f;
				controlPoints.nudgeEdges(prop * width, 1.00f, 1.00f);
				controlPoints.nudgeOuterRows(prop * width, 2f, 2f, 2f, 2f, 2f,
						   							   2f, 2f, 2f, 2f, 2f);
			}
			break;
		case AAAH:
			{
				// AAAH uses two bases: 0.045 × width for the inner row, then 0.18 × width for
				// edges and outer rows. With a 200 px span that is 9 px, then 36 px.
				float prop = 0.045f;
				controlPoints.nudgeInnerRow(prop * width, -1f, -1f, -1f, -1f, -1f,
														  -1.2f, -1.2f, -1.2f, -1.2f, -1.2f);
				
				prop = 0.18f;
				controlPoints.nudgeEdges(prop * width, 0.5f, 0.5f);
				controlPoints.nudgeOuterRows(prop * width, 2f, 2f, 2f, 2f, 2f,
														   2f, 2f, 2f, 2f, 2f);
			}
			break;
		case E:
			{
				// E, O and KISS shrink the grid first. Their nudge amounts still come from the
				// width measured before shrinking.
				controlPoints.shrinkToCenter(0.85f);			
				float prop = 0.025f;
				controlPoints.nudgeEdges(prop * width, 1.00f, 1.00f);
				controlPoints.nudgeOuterRows(prop * width, 1.50f, 2.00f, 2.00f, 2.00f, 1.50f,
								   						   1.50f, 2.00f, 2.00f, 2.00f, 1.50f);
			}
			break;
		case SMILE_SMALL:
			{
				float prop = 0.16f;
				// The smiles pass negative edge factors where the open shapes pass positive ones,
				// so the same base moves the edges the other way.
				controlPoints.nudgeEdges(prop * width, -0.9f, -0.9f);
				controlPoints.nudgeInnerRow(prop * width, -0.3f, -0.2f, -0.2f, -0.2f, -0.3f,
						-0.2f, -0.2f, -0.2f, -0.2f, -0.2f);
				controlPoints.nudgeOuterRows(prop * width, -0.2f, -0.2f, -0.2f, -0.2f, -0.2f,
						-0.2f, -0.2f, -0.2f, -0.2f, -0.2f);				
			}
			break;			
		case SMILE_LARGE:
			{
				float prop = 0.20f;
				controlPoints.nudgeEdges(prop * width, -0.9f, -0.9f);
				controlPoints.nudgeInnerRow(prop * width, -0.3f, -0.2f, -0.2f, -0.2f, -0.3f,
						-0.2f, -0.2f, -0.2f, -0.2f, -0.2f);
				controlPoints.nudgeOuterRows(prop * width, 0.4f, 0.4f, 0.4f, 0.4f, 0.4f,							
						0.4f, 0.4f, 0.4f, 0.4f, 0.4f);				
			}
			break;
		case SAD:
			{
				float prop = 0.15f;
				controlPoints.nudgeEdges(prop * width, 1f, 1f);
				controlPoints.nudgeInnerRow(prop * width,0.7f, 0.5f,  0.4f, 0.5f,  0.7f,
						0.5f, 0.3f, 0.3f, 0.3f, 0.5f);
				controlPoints.nudgeOuterRows(prop * width, 0.5f, 0.3f, 0.1f, 0.3f, 0.5f,
						0.4f, 0.2f, 0.0f, 0.2f, 0.4f);				
			}
			break;					
		case DISAPPOINTED:
			{
				float prop = 0.080f;
				controlPoints.nudgeEdges(prop * width, 1f, 1f);
				controlPoints.nudgeInnerRow(prop * width,
						-1f, -1f, -1f, -1f, -1f,
						-1f, -1f, -1f, -1f, -1f);
				controlPoints.nudgeOuterRows(prop * width,  
						-1f, -1f, -1f, -1f, -1f,
						-1f, -1f, -1f, -1f, -1f);
			}
			break;	
			
		case O:
			{ 
				controlPoints.shrinkToCenter(0.6f);
				float prop = 0.06f;
				controlPoints.nudgeEdges(prop * width, 1.0f, 1.0f);
				controlPoints.nudgeInnerRow(prop * width, -1.0f, -1.3f, -1.5f, -1.3f, -1.0f,
						-1.0f, -1.3f, -1.5f, -1.3f, -1.0f);
				controlPoints.nudgeOuterRows(prop * width, 1.5f, 1.7f, 1.8f, 1.7f, 1.5f,
								   						   1.5f, 1.7f, 1.8f, 1.7f, 1.5f);					
			}
			break;		

		case KISS:
			{ 
				controlPoints.shrinkToCenter(0.6f);
				float prop = 0.04f;
				controlPoints.nudgeInnerRow(prop * width, -1.0f, -1.0f, -1.5f, -1.0f, -1.0f,
						0f, 0f, 0f, 0f, 0f);
				controlPoints.nudgeOuterRows(prop * width, 
								0f, 0f, 0f, 0f, 0f,
						        1f, 1f, 1.5f, 1f, 1f);					
			}
			break;				
			// FLAT and any other shape without a case leave the grid as built from the template.
			default:
		}
	}
	
	/**
	 * Draws onto the warped output in place.
	 */
	private void drawFeatures(Resources resources,  ControlPointGrid cp, MouthShape expressionCode, TalkType talkType, Bitmap output) {
		// For FLAT, KISS and SAD nothing is drawn, and the result is the warped image alone.
		if (expressionCode != MouthShape.FLAT && expressionCode != MouthShape.KISS && expressionCode != MouthShape.SAD) {
			Canvas canvas = new Canvas(output);
		
			Path path = new Path();
			// Traces the opening left to right along innerSecond, then back along innerThird from
			// index 5 to 1. Closing the path returns to innerSecond[0], so the innerThird ends are
			// never used.
			path.moveTo(cp.innerSecond[0].x, cp.innerSecond[0].y);		
			path.lineTo(cp.innerSecond[1].x, cp.innerSecond[1].y);
			path.lineTo(cp.innerSecond[2].x, cp.innerSecond[2].y);
			path.lineTo(cp.innerSecond[3].x, cp.innerSecond[3].y);
			path.lineTo(cp.innerSecond[4].x, cp.innerSecond[4].y);
			path.lineTo(cp.innerSecond[5].x, cp.innerSecond[5].y);
			path.lineTo(cp.innerSecond[6].x, cp.innerSecond[6].y);
	
			path.lineTo(cp.innerThird[5].x, cp.innerThird[5].y);
			path.lineTo(cp.innerThird[4].x, cp.innerThird[4].y);
			path.lineTo(cp.innerThird[3].x, cp.innerThird[3].y);
			path.lineTo(cp.innerThird[2].x, cp.innerThird[2].y);
			path.lineTo(cp.innerThird[1].x, cp.innerThird[1].y);
			path.close();
			
			
			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			paint.setColor(Color.BLACK);
			
			canvas.drawPath(path, paint);
			
			// A null or NONE talk type gets only the black opening.
			if (null != talkType && talkType != TalkType.NONE) {
				// SMILE_SMALL also keeps only the black opening.
				if (expressionCode != MouthShape.FLAT && expressionCode != MouthShape.SMILE_SMALL) {
					Bitmap fillerBitmap = 
							BitmapHelper.loadBitmap(resources, accessoryResolver.getLayerOneResId(talkType));
					Bitmap overlayBitmap = 
							BitmapHelper.loadBitmap(resources, accessoryResolver.getLayerTwoResId(talkType));
					
					// Both layers are scaled to this width. Example: a 150 px mouth and a 300×100
					// filler give scale 0.5 and height 50.
					float mouthWidthPixels = cp.secondRow[6].x - cp.secondRow[0].x;
					
					float scale = mouthWidthPixels / fillerBitmap.getWidth();
					float height = scale * fillerBitmap.getHeight();
					
					// vertical placement of the filler and of the overlay, as fractions of the scaled height
					float translateY = 0.3f;	
					float overlayTranslateY = 0.7f;
					
					// Shapes not named here keep 0.3 and 0.7. AA and AAA change only the filler's
					// placement.
					if (expressionCode == MouthShape.AAAH) {
						translateY = 0.7f;
						overlayTranslateY = 0.7f;
					} else if (expressionCode == MouthShape.AAA ||
							 expressionCode == MouthShape.AA) {
						translateY = 0.5f;					
					} else if (expressionCode == MouthShape.SMILE_LARGE) {
						translateY = 0.6f;
						overlayTranslateY = 0.4f;
					} else if (expressionCode == MouthShape.O) {
						translateY = 0.3f;
						overlayTranslateY = 0.3f;
					} else if (expressionCode == MouthShape.A) {
						translateY = 0.1f;
						overlayTranslateY = 0.35f;
					} 
					
					// Shapes in this list get no layers, only the black opening.
					boolean drawUpper = true;			
					if (expressionCode == MouthShape.DISAPPOINTED || expressionCode == MouthShape.E ||
							expressionCode == MouthShape.SAD || expressionCode == MouthShape.KISS) {
						drawUpper = false;
					}
					
					if (drawUpper) {
						// The layers go on a separate transparent bitmap. Clearing with SRC
						// directly on the output would erase the warped face around the mouth.
						Bitmap filteredFillerBitmap = Bitmap.createBitmap(output.getWidth(), output.getHeight(),
								Bitmap.Config.ARGB_8888);
						Canvas filterCanvas = new Canvas(filteredFillerBitmap);
						
						Matrix filteredFillerMatrix = new Matrix();
						filteredFillerMatrix.postScale(scale, scale);
						// The overlay's left edge sits half a mouth width left of the middle upper
						// point. Its top sits overlayTranslateY × height above the middle lower
						// point: with height 50 and 0.7 that is 35 px.
						filteredFillerMatrix.postTranslate(cp.innerSecond[3].x - mouthWidthPixels / 2.0f,
								cp.innerThird[3].y - overlayTranslateY * height);
						filterCanvas.drawBitmap(overlayBitmap, filteredFillerMatrix, null);			
										
						// The matrix is reused, so without reset the second scale would multiply
						// the first.
						filteredFillerMatrix.reset();		
						filteredFillerMatrix.postScale(scale, scale);
						// With translateY 0.3 and height 50, the filler's top sits (int)(0.7 × 50)
						// = 35 px above the middle upper point. That leaves 30% of it below that
						// point. The filler is drawn after the overlay, so it covers it where they
						// overlap.
						filteredFillerMatrix.postTranslate(cp.innerSecond[3].x - mouthWidthPixels / 2.0f, 
								cp.innerSecond[3].y - ((int) ((1.0f - translateY) * height)));
						filterCanvas.drawBitmap(fillerBitmap, filteredFillerMatrix, null);				
						
						Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
						// SRC writes the transparent color as is, setting alpha to zero. Plain
						// source-over with a transparent color would change nothing.
						clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
						clearPaint.setColor(Color.TRANSPARENT);
						clearPaint.setStyle(Paint.Style.FILL);
						
						// clear everything outside the mouth opening
						Region region = new Region(0, 0, output.getWidth(), output.getHeight());
						Region r = new Region();
						r.setPath(path, region);
						// Leaves the whole bitmap minus the opening, so only the opening's pixels
						// survive the clear.
						region.op(r, Region.Op.DIFFERENCE);
						
						filterCanvas.drawPath(region.getBoundaryPath(), clearPaint);
						
						// Same size and origin, so the clipped layers line up with the black
						// opening drawn earlier.
						canvas.drawBitmap(filteredFillerBitmap, 0.0f, 0.0f, null);
					}
				}			
			}
		}
	}
}
