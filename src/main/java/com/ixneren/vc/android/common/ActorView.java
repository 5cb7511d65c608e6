/*
 * Draws an actor card and lets the user adjust the actor's head. The card is a skin-gradient
 * background with a slanted name tab, a tilted white panel with a gradient inset, an ornament, and
 * the body, head, eyes and mouth bitmaps placed by FaceLayoutCalculator. setActor loads the parts;
 * layoutViews derives all geometry from the view size and config, then updateMatrices turns the
 * fitted layout into bitmap matrices. layoutViews does nothing until the view has a width and a
 * config, so onSizeChanged and setActor both call it. Touches can report name clicks, drag the
 * head to move its connector, or drag a slider that sets headScale; the getModified* getters
 * expose the result.
 */
package com.ixneren.vc.android.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixneren.common.android.BitmapHelper;
import com.ixneren.vc.android.common.actor.Actor;
import com.ixneren.vc.android.common.actor.Body;
import com.ixneren.vc.android.common.actor.BodyPose;
import com.ixneren.vc.android.common.actor.Pose;
import com.ixneren.vc.android.common.actor.Eyes;
import com.ixneren.vc.android.common.actor.EyesPose;
import com.ixneren.vc.android.common.actor.Head;
import com.ixneren.vc.android.common.actor.HeadPose;
import com.ixneren.vc.android.common.actor.Mouth;
import com.ixneren.vc.android.common.actor.MouthPose;
import com.ixneren.vc.android.common.actor.MouthShape;
import com.ixneren.vc.android.common.actor.ResourceDatabase;
import com.ixneren.vc.android.common.actor.ResourceImageManager;

public class ActorView extends View {
	
	/**
	 * Stays null until setConfig; layoutViews returns early while it is null.
	 */
	private ActorConfig config = null;

	
	private Paint skinPaint = new Paint();
	private Paint highlightPaint = new Paint();
	private Paint blurPaint = new Paint();

	private Paint shadowPaint = new Paint();
	private Paint textPaint = new Paint();
	
	/**
	 * Filled in place by layoutFitted on each updateMatrices call, then read to build the bitmap
	 * matrices.
	 */
	private FaceLayoutCalculator layout = new FaceLayoutCalculator();
	/**
	 * Null until the first complete layoutViews run; updateMatrices treats null as "not laid out
	 * yet".
	 */
	private Path headPath = null;
	private Path bodyPath;
	private Path bodyShadowPath;
	private Path bodyHighlightPath;
	private Bitmap ornamentBitmap;
	private int ornamentX;
	private int ornamentY;
	/**
	 * Clips the drawn name, and its bottom edge also bounds the strip that counts as a name click.
	 */
	private Rect nameRect = new Rect();
	private float nameBaselineY;
	private Bitmap bodyBitmap;
	private Bitmap headBitmap;
	private Bitmap eyesBitmap;
	private Bitmap mouthBitmap;
	private boolean showName = true;
	private RectF headBounds = new RectF();
	/**
	 * After layout this is widened by sliderWidth on both sides, so it is the touch area rather
	 * than the drawn track.
	 */
	private Rect sliderRect = new Rect();
	private int sliderWidth;
	private Bitmap sliderThumb;
	private Bitmap maxIcon;
	private Bitmap minIcon;
	private Actor actor;
	private Body body;
	private HeadPose headPose;
	private Mouth mouth;
	private BodyPose bodyPose;
	private EyesPose eyesPose;
	private Eyes eyes;
	private MouthPose mouthPose;
	private StartStopListener touchListener;
	private boolean headMoveable = false;
	private boolean headResizable;
	private boolean sliderDragging;
	private boolean headDragging = false;
	private float dragStartX;
	private float dragStartY;
	private float dragDeltaX;
	private float dragDeltaY;
	private RectF headRect;
	/**
	 * Kept between 0.5 and 2 by dragSlider, where 1 leaves the actor's own head size unchanged.
	 */
	private float headScale = 1.0f;
	/**
	 * Start from the actor's values and are rewritten by endDrag; layoutFitted receives them
	 * together with the head pose's own connector.
	 */
	private float headConnectorX;
	private float headConnectorY;
	private boolean modified = false;
	private Paint sliderPaint = new Paint();
	private NameClickListener nameClickListener = null;
	private Matrix bodyMatrix = new Matrix();
	private Matrix headMatrix = new Matrix();
	private Matrix mouthMatrix = new Matrix();
	private Matrix eyesMatrix = new Matrix();
	private Bitmap dragBitmap = null;
	private Matrix dragMatrix = new Matrix();
	private int dragPadding;
	/**
	 * Read only inside setActor, so it must be set before setActor to have any effect.
	 */
	private MouthShape mouthType = MouthShape.FLAT;
	
	public ActorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		skinPaint.setStyle(Paint.Style.FILL);
		skinPaint.setAntiAlias(true);
		
		shadowPaint.setStyle(Paint.Style.FILL);
		shadowPaint.setAntiAlias(true);
		
		highlightPaint.setStyle(Paint.Style.FILL);
		highlightPaint.setAntiAlias(true);
		highlightPaint.setColor(Color.WHITE);
		
		blurPaint.setAntiAlias(true);
		blurPaint.setColor(Color.GRAY);
		// An OUTER blur paints only the soft halo outside the path, giving the panel a drop shadow
		// without filling it.
		blurPaint.setMaskFilter(new BlurMaskFilter(18,  BlurMaskFilter.Blur.OUTER));
		
		textPaint.setColor(Color.GRAY);
		textPaint.setAntiAlias(true);
		
		sliderPaint.setColor(Color.rgb(50, 30, 0));
	}
	
	/**
	 * @param config The image resources used by the view
	 */
	public void setConfig(ActorConfig config) {
		// Does not trigger a layout; setting it after the view is sized has no visible effect
		// until the next size change or setActor.
		this.config=config;
	}

	
	/**
	 * When the actor's name is clicked, an event will raise
	 */
	public void setNameClickListener(NameClickListener listener) {
		this.nameClickListener = listener;
	}
	
	/**
	 * Listen to events when touching the actor
	 */
	public void setTouchListener(StartStopListener listener) {
		this.touchListener = listener;
	}
	
	/**
	 * Which mouth type to prefer when the actor is speaking
	 */
	public void setPreferredMouthType(MouthShape type) {
		mouthType = type;
	}
	
	/**
	 * Should the actor's name be drawn at the top?
	 */
	public void setShowName(boolean showName) {
		this.showName = showName;
	}
	
	/**
	 * Resolves every image part from the resource database and loads the bitmaps; a missing mouth
	 * for the preferred shape falls back to the flat mouth, and eyes or mouth may stay null.
	 */
	public void setActor(Actor actor) {
		this.actor = actor;
		
		// Connector offsets start from the actor's saved values; drags later override them.
		headConnectorX = actor.getHconX();
		headConnectorY = actor.getHconY();
				
		ResourceDatabase db = ResourceDatabase.getInstance();
		
		body = db.getBody(actor.getBodyId());
		
		Head head = db.getHead(actor.getHeadId());
		
		// Only the FRONT pose of the body and head is used.
		bodyPose = body.getPose(Pose.FRONT);
		headPose = head.getHeadPose(Pose.FRONT);
		
		mouth = db.getMouthOf(head);
		
		mouthPose = db.getMouthState(head, mouthType);
		
		if(mouthPose==null) {
			mouthPose = db.getFlatMouth(head);
		}
			
		eyes = db.getEyesOf(head);
		eyesPose = db.getOpenEyes(head);

		bodyBitmap = ResourceImageManager.loadBitmap(bodyPose.getUri());
		headBitmap = ResourceImageManager.loadBitmap(headPose.getUri());
		
		eyesBitmap = (eyesPose==null) ? null : ResourceImageManager.loadBitmap(eyesPose.getUri());
		mouthBitmap = (mouthPose==null) ? null : ResourceImageManager.loadBitmap(mouthPose.getUri());
		
		// This is a no-op if the view has not been sized or configured yet; onSizeChanged repeats
		// it later.
		layoutViews(); 
		invalidate();
	}
	
	public void setHeadResizable(boolean resizable) {
		headResizable = resizable;
		invalidate();
	}
	
	public void setHeadMoveable(boolean moveable) {
		this.headMoveable = moveable;
		invalidate();
	}
	
	public float getModifiedHeadSizeFactor() {
		// This is the same product that updateMatrices passes to layoutFitted, so it reflects the
		// size shown on screen.
		return actor.getBodyHeightRatio() * headScale;
	}
	
	public float getModifiedHeadConnectorX() {
		return headConnectorX;
	}
	
	public float getModifiedHeadConnectorY() {
		return headConnectorY;
	}
	
	/**
	 * Builds all size-dependent geometry in view pixels and reloads the ornament, slider thumb and
	 * icons, then refreshes the matrices.
	 */
	private void layoutViews() {
		int w = getWidth();
		if(w==0 || config==null) return;
		
		int h = getHeight();
		int minDim = Math.min(w, h);
		
		// The name tab occupies the top 8% of the height; the background body starts below it.
		float headHeight = 0.08f * h;
		headPath = new Path();
		// The name tab spans from tabLeft to tabRight along the top edge and is headHeight tall;
		// tabSlant sets the slant of its sides.
		float tabLeft = w * 0.10f, tabRight = w * 0.60f, tabSlant=headHeight * 0.3f;
		float cornerRadius=0.03f*minDim,cornerDiameter=2*cornerRadius;
		// r is reused as the bounding square for the four corner arcs, visited clockwise from the
		// top-right. Each arcTo first draws a straight line from the current point to the start of
		// its arc.
		RectF r = new RectF();
		
		//draw the background with the name tab
		headPath.moveTo(tabRight+tabSlant+cornerRadius, headHeight);
		r.top = headHeight;
		r.bottom = r.top+cornerDiameter;
		r.left = w-cornerDiameter;
		r.right = w;
		headPath.arcTo(r, 270, 90);
		r.top = h-cornerDiameter;
		r.bottom = h;
		headPath.arcTo(r, 0, 90);
		r.left=0; r.right=cornerDiameter;
		headPath.arcTo(r, 90, 90);	
		r.top = headHeight;
		r.bottom = headHeight+cornerDiameter;
		headPath.arcTo(r, 180, 90);
		// Climbs the tab's left slant, crosses the top edge, then descends the right slant;
		// close() joins back along y = headHeight to the start point.
		headPath.lineTo(tabLeft-tabSlant, headHeight);
		headPath.lineTo(tabLeft, 0);
		headPath.lineTo(tabRight-tabSlant, 0);
		headPath.lineTo(tabRight, headHeight);
		headPath.close();
		
		bodyPath = new Path();
		// Panel bounds as fractions of the view, before rotation.
		float bodyTop = 0.15f, bodyBottom = 0.95f;
		float bodyLeft=0.2f, bodyRight=0.90f;
		bodyPath.moveTo(w*bodyLeft, h*bodyTop);
		bodyPath.lineTo(w*bodyRight, h*bodyTop);
		bodyPath.lineTo(w*bodyRight, h*bodyBottom);
		bodyPath.lineTo(w*bodyLeft,h*bodyBottom);
		bodyPath.close();
		
		// The shadow rectangle is inset only at its top and left edges, so the blurred halo shows
		// mostly to the lower right.
		int shadowSize = 14;
		bodyShadowPath = new Path();
		bodyShadowPath.moveTo(w*bodyLeft+shadowSize,h*bodyTop+shadowSize);
		bodyShadowPath.lineTo(w*bodyRight,h*bodyTop+shadowSize);
		bodyShadowPath.lineTo(w*bodyRight,h*bodyBottom);
		bodyShadowPath.lineTo(w*bodyLeft,h*bodyBottom);
		bodyShadowPath.close();
		
		
		// This local matrix shadows the bodyMatrix field; it rotates the panel paths 5 degrees
		// about the panel centre and does not touch the body bitmap.
		Matrix bodyMatrix = new Matrix();
		float midX = ((w*bodyRight)+(w*bodyLeft))/2;
		float midY = ((h*bodyTop)+(h*bodyBottom))/2;
		bodyMatrix.postTranslate(-midX, -midY);
		bodyMatrix.postRotate(5);
		bodyMatrix.postTranslate(midX, midY);
		
		//transform
		bodyPath.transform(bodyMatrix);
		bodyShadowPath.transform(bodyMatrix);
		
		// The inner gradient panel is inset by 4% of the smaller view side, then rotated with the
		// panel.
		float r1 = minDim * 0.04f;
		bodyHighlightPath = new Path();
		bodyHighlightPath.moveTo(w*bodyLeft+r1,h*bodyTop+r1);
		bodyHighlightPath.lineTo(w*bodyRight-r1,h*bodyTop+r1);
		bodyHighlightPath.lineTo(w*bodyRight-r1,h*bodyBottom-r1);
		bodyHighlightPath.lineTo(w*bodyLeft+r1,h*bodyBottom-r1);
		bodyHighlightPath.close();
		
		bodyHighlightPath.transform(bodyMatrix);
		
		//art and labels
		float ornamentH = 0.2f * h;
		// The ornament is scaled to 20% of the view height while keeping its aspect ratio. For
		// example, with h = 1000 and a 300x150 source, the result is 400x200.
		Bitmap ornamentBitmap2 = BitmapHelper.loadBitmap(getResources(), config.ornamentResId);
		ornamentBitmap = Bitmap.createScaledBitmap(
				ornamentBitmap2, (int)(ornamentH / ornamentBitmap2.getHeight() * ornamentBitmap2.getWidth()), (int)ornamentH, false);
		ornamentY = (int) (headHeight-0.055555556f * ornamentH);
		ornamentX = (int) (w * 0.70f);
	
		//head rect
		headRect = new RectF();
		// The figure is fitted into the unrotated panel, inset by twice r1 and then by another 5%
		// of its own smaller side.
		headRect.left = (r1*2+w*bodyLeft);
		headRect.right = (w*bodyRight-(2f*r1));
		headRect.top = bodyTop*h+(2f*r1);
		headRect.bottom = bodyBottom*h-(2f*r1);
		
		//adjust
		float adj = 0.05f * Math.min(headRect.width(), headRect.height());
		headRect.top += adj;
		headRect.left += adj;
		headRect.bottom -= adj;
		headRect.right -= adj;
		
		nameRect.top = 0;
		// The name area reaches 1.5 tab heights down, so touches just below the tab also count as
		// name clicks.
		nameRect.bottom = (int) (1.5f * headHeight);
		nameRect.left = (int) (tabLeft) + 4;
		nameRect.right = (int) (tabRight-tabSlant+4);
		float fs = ((w>h) ? 0.8f : 0.6f) * headHeight;
		textPaint.setTextSize(fs);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Because ascent is negative, subtracting it puts the glyph tops at nameRect.top; adding
		// (headHeight-fs)/2 centres the text in the tab.
		nameBaselineY = nameRect.top - fm.ascent + ((headHeight-fs)/2);
		
		//slider
		sliderWidth = (int) (0.2f * Math.min(headRect.width(), headRect.height()));
		int fudge = (int) (0.1f * Math.min(headRect.width(), headRect.height()));
		
		sliderRect.right = (int) (bodyLeft*w - fudge);
		sliderRect.left = sliderRect.right - sliderWidth;
		sliderRect.top = (int) (fudge + bodyTop*h);
		sliderRect.bottom = (int) (bodyBottom*h - fudge);
		
		sliderPaint.setStrokeWidth(sliderWidth*0.06f);
		
		//slider handle
		Bitmap b2 = BitmapFactory.decodeResource(getResources(), config.sliderThumbResId);
		sliderThumb = Bitmap.createScaledBitmap(b2, sliderWidth, sliderWidth, false);
		
		maxIcon = BitmapFactory.decodeResource(getResources(), config.maxIconResId);
		minIcon = BitmapFactory.decodeResource(getResources(), config.minIconResId);
		b2.recycle();
		
		//widen the slider touch area
		sliderRect.right+=sliderWidth;
		sliderRect.left-=sliderWidth;
		
		updateMatrices();
		
	}
	
	/**
	 * Recomputes the body, head, eyes and mouth matrices from the fitted layout; it needs
	 * layoutViews to have run and bodyBitmap and headBitmap to be loaded.
	 */
	private void updateMatrices() {
		if(headPath==null) return;
		
		// The head factor combines the actor's ratio with the slider's headScale.
		FaceLayoutCalculator.layoutFitted(layout, body, headPose, mouth, eyes, headRect, headScale * actor.getBodyHeightRatio(), headConnectorX, headConnectorY);
		
		bodyMatrix.reset();
		// Each part uses uniform scaling by width, so the bitmap keeps its aspect ratio.
		float scale = layout.bodyWidth / bodyBitmap.getWidth();
		bodyMatrix.postScale(scale,scale);
		bodyMatrix.postTranslate(layout.bodyLeft, layout.bodyTop);
		
		
		headMatrix.reset();
		float headBitmapScale = layout.headWidth / headBitmap.getWidth();
		headMatrix.postScale(headBitmapScale,headBitmapScale);
		headMatrix.postTranslate(layout.headLeft, layout.headTop);
		
		// Eyes and mouth matrices are updated only when a pose exists, because their bitmaps are
		// null otherwise.
		if(eyesPose!=null) {			
			scale = layout.eyesWidth / eyesBitmap.getWidth();
			eyesMatrix.reset();
			eyesMatrix.postScale(scale,scale);
			eyesMatrix.postTranslate(layout.eyesLeft, layout.eyesTop);
		}
		
		if(mouthPose!=null) {
			scale = layout.mouthWidth / mouthBitmap.getWidth();
			mouthMatrix.reset();
			mouthMatrix.postScale(scale,scale);
			mouthMatrix.postTranslate(layout.mouthLeft, layout.mouthTop);
		}
		
		// headBounds is the on-screen head image rectangle, used for hit testing and drag sizing.
		headBounds.top = layout.headTop;
		headBounds.left = layout.headLeft;
		headBounds.right = headBounds.left + (headBitmap.getWidth() * headBitmapScale);					
		headBounds.bottom = headBounds.top + (headBitmap.getHeight() * headBitmapScale);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// The gradients span the full new height, so they are rebuilt on every size change.
		shadowPaint.setShader(new LinearGradient(0, 0, 0, h,
                Color.rgb(230,230,230), 
                Color.rgb(140,140,140), 
                Shader.TileMode.CLAMP));
		
		skinPaint.setShader(new LinearGradient(0, 0, 0, h,
                Color.rgb(239, 211, 165), 
                Color.rgb(214, 182, 123), 
                Shader.TileMode.CLAMP));
		
		layoutViews();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Painting order is background, panel shadow, white panel, gradient inset, ornament and
		// name, then the slider and the figure on top.
		canvas.drawPath(headPath, skinPaint);
		
		canvas.drawPath(bodyShadowPath, blurPaint);
		canvas.drawPath(bodyPath, highlightPaint);
		canvas.drawPath(bodyHighlightPath, shadowPaint);
		
		canvas.drawBitmap(ornamentBitmap, ornamentX, ornamentY, null);
		
		if(showName) {
			canvas.save(Canvas.CLIP_SAVE_FLAG);
			canvas.clipRect(nameRect);
			canvas.drawText(actor.getName(), nameRect.left, nameBaselineY, textPaint);
			canvas.restore();
		}
		
		
		if(headResizable) {
			// Thumb position maps headScale linearly to the full track height. For a track from
			// 100 to 500 (half = 200), a scale of 2 gives 100, 1 gives 300, and 0.5 gives 500.
			float x = sliderRect.left+sliderRect.width()/2;
			canvas.drawLine(x, sliderRect.top, x, sliderRect.bottom, sliderPaint);
			int sliderY=0; 
			float halfDim=sliderRect.height()/2;
			if(headScale>=1) {
				sliderY = (int) (sliderRect.top + halfDim -
				         (halfDim * (headScale-1)));
			} else {
				sliderY = (int) (sliderRect.bottom - (2*(headScale-0.5)*halfDim));
			}
			
			canvas.drawBitmap(sliderThumb, (int) (x-sliderThumb.getWidth()/2), sliderY - (sliderThumb.getWidth()/2), null);
			canvas.drawBitmap(minIcon, x-minIcon.getWidth()/2, sliderRect.bottom, null);
			canvas.drawBitmap(maxIcon, x-maxIcon.getWidth()/2, sliderRect.top - maxIcon.getHeight(), null);
		}
		
		if(bodyBitmap!=null) {
			canvas.drawBitmap(bodyBitmap, bodyMatrix, null);
			
			// While dragging, a highlighted copy is drawn under the head at the finger offset, and
			// eyes and mouth are hidden.
			if(this.headDragging) {
				// Offsetting by -dragPadding centres the enlarged highlight copy behind the head,
				// so it shows as a border.
				canvas.drawBitmap(dragBitmap, headBounds.left-dragPadding + dragDeltaX, headBounds.top-dragPadding + dragDeltaY, null);
				canvas.drawBitmap(headBitmap, dragMatrix, null);
			} else {				
				canvas.drawBitmap(headBitmap, headMatrix, null);			
				if(mouthPose !=null) {
					canvas.drawBitmap(mouthBitmap, mouthMatrix, null);
				}			
				if(eyesPose !=null) {
					canvas.drawBitmap(eyesBitmap, eyesMatrix, null);
				}
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			// A press in the name strip is consumed there when a name listener exists, so no head
			// or slider handling follows.
			if(y <= nameRect.bottom && nameClickListener!=null) {
				nameClickListener.onNameClicked();
				return true;
			} else if(touchListener!=null) {
				if(headBounds.contains(x, y)) {
					touchListener.onStarted();
				} else {
					touchListener.onStopped();
				}
			}
				
			if(headMoveable && headBounds.contains(x, y)) {
				startDrag(x,y);
				return true;
			}
			
			// Only x is tested; dragSlider clamps y onto the track.
			if(headResizable && x >= sliderRect.left && x <= sliderRect.right) {
				dragSlider(y);
				return true;
			}
		} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
			if(this.sliderDragging) {
				dragSlider(y);
			}
			if(this.headDragging) {
				continueDrag(x,y);
			}
				
			// Every move is consumed so that later move and up events keep arriving during a drag.
			return true;
		} else if(event.getAction() == MotionEvent.ACTION_UP) {
			if(this.sliderDragging) {
				releaseSlider();
				return true;
			}	
			if(this.headDragging) {
				endDrag();
				return true;
			}
		}

		return false;
	}
	
	
	private void startDrag(float x, float y) {
		headDragging = true;
		dragStartX = x;
		dragStartY = y;
		
		dragPadding = (int) (0.05f * Math.min(headBounds.width(), headBounds.height()));  
		
		// A fresh copy of the head image is loaded and sized to the head bounds plus padding on
		// each side, then colour-masked.
		dragBitmap = BitmapHelper.scaleWithColorMask(
				ResourceImageManager.loadBitmap(headPose.getUri()), 
				(int)(headBounds.width()+dragPadding*2), (int) (headBounds.height()+dragPadding*2),
				BitmapHelper.HIGHLIGHT_COLOR);
		
		dragDeltaY = 0;
		dragDeltaX = 0;
		
		dragMatrix.set(headMatrix);
		invalidate();
	}
	
	private void continueDrag(float x, float y) {
		modified = true;
		
		// Deltas are measured from the press point, and dragMatrix is rebuilt from headMatrix each
		// time, so moves do not accumulate.
		dragDeltaX = x - dragStartX;
		dragDeltaY = y - dragStartY;
		
		dragMatrix.set(headMatrix);
		dragMatrix.postTranslate(dragDeltaX, dragDeltaY);
		
		invalidate();
	}
	
	private void endDrag() {
		headDragging = false;
		dragBitmap.recycle();
		dragBitmap = null;
		
		// The head's connector fraction is shifted by the drag as a share of head size, clamped,
		// then divided back by the pose value. For example, with a pose X of 0.5, a current X of 1
		// and a 50px rightward drag on a 200px head: 0.5 - 0.25 = 0.25, giving a new X of 0.5.
		headConnectorX = Math.min(0.8f, Math.max(0.2f, headPose.getHconX() * headConnectorX - (dragDeltaX / headBounds.width())))/headPose.getHconX();
		headConnectorY = Math.min(1.2f, Math.max(0.4f, headPose.getHconY() * headConnectorY - (dragDeltaY / headBounds.height())))/headPose.getHconY();
		
		updateMatrices();
		invalidate();
	}
	
	private void dragSlider(float y) {
		modified = true;
		
		// Shifting by half the thumb makes the thumb's centre follow the finger; sy and ey keep
		// the thumb inside the track.
		y = y - sliderWidth/2;
		
		float sy = sliderRect.top + sliderWidth/2;
		float ey = sliderRect.bottom - sliderWidth/2;
		
		y = Math.min(Math.max(y, sy), ey);
		
		sliderDragging = true;
		
		float len = ey - sy;
		float mid = (sy + ey) / 2;
		
		// Below the midpoint the scale runs from 1 down to 0.5, above it from 1 up to 2. For
		// sy=120 and ey=480 (mid 300), a y of 390 gives 0.75 and a y of 210 gives 1.5.
		if(y>=mid) {
			headScale = (y-mid) / (len/2);
			headScale = (1-headScale)/2 + 0.5f;
		} else {
			headScale = (mid-y) / (len/2);
			headScale = headScale + 1;
		}
		
		updateMatrices();
		invalidate();
	}
	
	private void releaseSlider() {
		sliderDragging = false;
		updateMatrices();
		invalidate();	
	}
}
