/*
 * Plays a MovieRenderer inside a view, with a time slider under the frame, a fading play button
 * and an optional floating speech bubble. touchState drives everything: 0 stopped, 1 playing, 2
 * dragging the slider. While playing or dragging, onDraw derives playTime from the wall clock
 * minus playStartMillis and keeps invalidating itself to animate. The renderer is created only
 * once both a size and a MovieSpec are known, in onSizeChanged or setMovieSpec. A time handle
 * resource must be set before the first size change, because onSizeChanged decodes it.
 */
package com.ixneren.vc.android.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.Interpolator;

import com.ixneren.common.android.SpeechBubbleDrawer;
import com.ixneren.vc.common.MovieSpec;

/**
 * A view that draws movie frames, 
 * and has touch interactions - tapping to start/stop, dragging the slider to change play position.
 * Also supports a floating message.
 */
public class PlayerView extends View {
	/**
	 * The same interpolator instance is shared by all views; it is only queried.
	 */
	private static final Interpolator anticipateInterpolator = new AnticipateInterpolator(); 
	
	private MovieSpec movieSpec = null;
	private MovieRenderer movie = null;
	private Rect movieRect = new Rect();
	private Rect sliderDirtyRect = new Rect();
	private Bitmap timeHandleBitmap;
	private int handleHeight;
	private int handleOffset;
	private int sliderLength;
	
	private int touchState = 0; //0=stopped 1=playing 2=slider drag 
	/**
	 * While playing or dragging, playTime equals now minus playStartMillis; shifting
	 * playStartMillis therefore moves the playhead.
	 */
	private int playTime = 0;
	private long playStartMillis = 0;
	int timeHandleResourceId = 0; 

	private Paint trackPaint = new Paint();
	private Paint progressPaint = new Paint();
	private Paint sliderPaint = new Paint();
	private Paint buttonPaint = new Paint();
	private Paint iconPaint = new Paint();
	private RectF buttonRect = new RectF();
	private Path playIconPath = new Path();
	/**
	 * Zero means no fade is running and the play button is drawn static; otherwise it holds the
	 * wall-clock time at which the fade ends.
	 */
	private long fadeEndMillis = 0;
	
	private SpeechBubbleDrawer floatingMessage = null;
	/**
	 * Zero means the message is drawn in place; otherwise it holds the start time of its 500 ms
	 * slide-out.
	 */
	private long slideOutStartMillis = 0;
	private Matrix messageMatrix = new Matrix();
	private Handler handler = new Handler();

	public PlayerView(Context context) {
		super(context);
		initPaints();
	}
	
	public PlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}
	
	public void setTimeHandleResourceId(int timeHandleResourceId) {
		this.timeHandleResourceId = timeHandleResourceId;
	}
	
	
	private void initPaints() {
		trackPaint.setColor(Color.argb(140, 255, 255, 255));
		trackPaint.setStyle(Paint.Style.FILL);
		
		progressPaint.setColor(Color.argb(100, 255, 0, 0));
		progressPaint.setStyle(Paint.Style.FILL);
		
		sliderPaint.setColor(Color.rgb(200, 200, 200));
		sliderPaint.setStyle(Paint.Style.FILL);
		
		buttonPaint.setStyle(Paint.Style.FILL);
		buttonPaint.setColor(Color.GRAY);
		
		iconPaint.setStyle(Paint.Style.FILL);
		iconPaint.setColor(Color.WHITE);
		
		fadeEndMillis = 0;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		long now = System.currentTimeMillis();
		if(touchState==1 || touchState==2) {
			this.playTime = (int) (now - this.playStartMillis);
		}
		
		drawMovie(canvas);
		
		if(touchState!=1) {
			//draw slider track
			canvas.drawRect(this.movieRect.left,this.movieRect.bottom-3,this.movieRect.right,this.movieRect.bottom+3, sliderPaint);
			
			int handlePos = 0;
			if(movie!=null) {				
				int duration = movie.getDuration();
				// The handle travels sliderLength, not the full width. For example, a handle of 40
				// on a 400 px frame gives 360, and 5000 of 10000 ms puts it at 180.
				handlePos = (int) ((playTime / (float) duration)*sliderLength);
			}
		
			canvas.drawBitmap(timeHandleBitmap, handlePos+this.movieRect.left, this.movieRect.bottom-handleOffset , null);
		}
		
		// While playing, a progress bar replaces the handle, and invalidating the slider strip
		// schedules the next frame, forming the playback loop.
		if(touchState==1) {
			//draw cumulative level (for slider)
			if(movie!=null) {
				int duration = movie.getDuration();
				float progress =  (playTime / (float) duration) * this.movieRect.width();
				canvas.drawRect(this.movieRect.left,this.movieRect.bottom-5,
						this.movieRect.left + progress, this.movieRect.bottom + 5, progressPaint);
			}
		
			invalidate(this.sliderDirtyRect);
		}
		
		// drawPlayButton returns true only while a fade is running, which keeps the button
		// animating.
		if(touchState==0 && drawPlayButton(canvas)) {
			invalidate(this.movieRect);
		}
		
		if(floatingMessage!=null) {
			if(slideOutStartMillis==0) {
				floatingMessage.draw(canvas);
			} else {
				// Over 500 ms the anticipate curve first pulls the bubble slightly right, then
				// sends it one full view width off to the left.
				float progress = (now - slideOutStartMillis) / 500f;
				if(progress > 1) {
					floatingMessage = null;
				} else {
					float tweeningValue = anticipateInterpolator.getInterpolation(progress);
					
					canvas.save(Canvas.MATRIX_SAVE_FLAG);
					messageMatrix.reset();
					// setMatrix replaces the canvas's whole transform, so the vertical term is
					// supplied here along with the slide.
					messageMatrix.postTranslate(-tweeningValue * getWidth(), canvas.getHeight() - getHeight());
					canvas.setMatrix(messageMatrix);
					floatingMessage.draw(canvas);
					canvas.restore();
					invalidate();
				}
			}
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		timeHandleBitmap = BitmapFactory.decodeResource(getResources(), 
				timeHandleResourceId);
		
		// Half the handle height is reserved below the frame, so the handle hanging under the
		// movie still fits.
		ClipPreviewRenderer.fitRect(w, h-timeHandleBitmap.getHeight()/2, movieRect, RectAlignment.CENTER);
		
		if(movieSpec!=null) {
			movie = new MovieRenderer(getContext(), movieSpec, movieRect.width(), movieRect.height());
		}
		
		
		handleHeight = timeHandleBitmap.getHeight();
		handleOffset = handleHeight / 2;
		// Subtracting the handle width keeps the handle's right edge inside the frame at full
		// duration.
		sliderLength = movieRect.width() - timeHandleBitmap.getWidth();
		
		sliderDirtyRect = new Rect(movieRect);
		sliderDirtyRect.bottom += handleOffset;
		
		System.gc();
		
		invalidate();
	}
	
	public void stopMovie() {
		if(movie!=null) {
			movie.pause();
		}
	}
	
	private boolean drawPlayButton(Canvas canvas) {
		long now = System.currentTimeMillis();
		// Once a fade has finished, the button is no longer drawn until cancelFade resets
		// fadeEndMillis.
		if(fadeEndMillis!=0 && now > fadeEndMillis) {
			return false;
		}
		
		float rectWidth = movieRect.width();
		float rectHeight = movieRect.height();
		float progress = 0.85f;
		if(fadeEndMillis!=0) {
			progress = (fadeEndMillis - now) / 400f;
		}
		
		// Without a fade, progress is fixed at 0.85, giving 43% size and alpha 0.795. During a
		// fade, progress falls from 1 to 0 over 400 ms, so the button grows from 40% to 60% of the
		// frame's smaller side while alpha drops from 0.9 to 0.2.
		float tweeningValue = (1-progress) * 0.2f + 0.4f;
		float alpha = 0.7f * progress + 0.2f;
		buttonPaint.setAlpha((int) (alpha*255));
		iconPaint.setAlpha((int) (alpha*255));
		
		float len = Math.min(rectWidth, rectHeight) * tweeningValue;
		
		buttonRect.top = movieRect.top + (rectHeight-len)/2;
		buttonRect.left = movieRect.left + (rectWidth-len)/2;
		buttonRect.bottom = buttonRect.top+len;
		buttonRect.right = buttonRect.left+len;
		
		float round = 0.15f*len;
		
		// The triangle spans 4 units of top in height, from cx-top to cx+1.8*top horizontally.
		float top = 0.1f * len;
		
		float cx = buttonRect.left + len/2;
		float cy = buttonRect.top + len/2;
		
		playIconPath.reset();
		playIconPath.moveTo(cx-top, cy-2f*top);
		playIconPath.lineTo(cx-top, cy+2f*top);
		playIconPath.lineTo(cx+1.8f*top, cy);
		playIconPath.close();
		

		canvas.drawRoundRect(buttonRect, round, round, buttonPaint);
		canvas.drawPath(playIconPath, iconPaint);
		return fadeEndMillis!=0;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(movie==null) return false;
		
		int x = (int) event.getX();
		int y = (int) event.getY();
		
		int action = event.getAction();
		
		if(action == MotionEvent.ACTION_DOWN) {
			switch(touchState) {
			case 0:
			case 2:
				// Presses above the slider strip start playback; at the end of the movie, playback
				// restarts from zero.
				if(y < movieRect.bottom-handleOffset) {
					// touch outside slider
					if(playTime >= movie.getDuration()) {
						playTime = 0;
					}
					
					// The clock is backdated so playback resumes at the current playTime; for a
					// playTime of 3000, the start is set to now - 3000.
					playStartMillis = System.currentTimeMillis() - playTime;
					touchState = 1;
					
					floatingMessage = null;
					
					movie.play();
					invalidate();
					return true;
				} else if(x>=movieRect.left-handleOffset && x<movieRect.right+handleOffset) {
					touchState=2; //start slider drag 				
					setTimeFromSlider(x);
					return true;
				}
				
				break;
			case 1:
				pauseMovie();
				return true;
			}
		} 
		
		if(action == MotionEvent.ACTION_MOVE && touchState == 2) {
			setTimeFromSlider(x);
			return true;
		} else if(action == MotionEvent.ACTION_UP && touchState==2) {
			setTimeFromSlider(x);
			touchState = 0;
			return true;
		}
		
		return false;
	}
	
	private void setTimeFromSlider(int x) {
		// handleOffset is subtracted as the handle's centre offset, and the ratio is clamped to
		// 0..1. For example, with left 20, offset 20, sliderLength 360 and duration 9000, an x of
		// 200 gives 4000 ms.
		int dx = x - movieRect.left - handleOffset;	
		float ratio = Math.max(0, Math.min(1, (float) dx / sliderLength));
		int time = (int) (ratio*(movie==null ? 0 : movie.getDuration()));

		// Only the clock start is set; onDraw derives playTime from it while in state 2.
		playStartMillis = System.currentTimeMillis() - time;
		
		floatingMessage = null;
		invalidate();
	}
	
	private void drawMovie(Canvas canvas) {
		if(movie==null) return;
		
		// Time is clamped to the last frame; reaching it stops playback, returns the state to 0
		// and pauses the renderer.
		int time = Math.min(playTime, movie.getDuration() - 1);
		movie.draw(time, canvas, movieRect.left, movieRect.top);
		
		if(time >= movie.getDuration() - 1) {
			if(touchState==1) {
				touchState = 0;
				invalidate();
			}
			movie.pause();
		}

	}
	
	/**
	 * Set the playback position
	 * @param time Time in millisecond, from the beginning of the movie
	 */
	public void setTime(int time) {
		if(movie==null) return;
		
		// Clamped to 0..duration. In states 1 and 2 the next onDraw overwrites it from the clock,
		// so it lasts only while stopped.
		this.playTime = Math.max(0, Math.min(movie.getDuration(), time));
		invalidate(this.sliderDirtyRect);	
	}
		
	/**
	 * Display a floating message; when the duration is positive, it slides off after that time
	 */
	public void setFloatingMessage(SpeechBubbleDrawer message, long duration) {
		this.floatingMessage = message;
		slideOutStartMillis = 0;
		invalidate();
		// The slide-out runnable is posted on the view's handler after the given delay.
		if(message!=null && duration > 0) {
			handler.postDelayed(new FloatingMessageSlideOut(this), duration);
		}
	}
	
	/**
	 * Hide the floating message
	 */
	public void clearFloatingMessage() {
		this.floatingMessage = null;
		this.slideOutStartMillis = 0;
		invalidate();
	}
	
	void slideOutFloatingMessage() {
		if(floatingMessage!=null) {
			this.slideOutStartMillis = System.currentTimeMillis();
			invalidate();
		}
	}
	
	
	/**
	 * End the fade on top of the play button
	 */	
	public void cancelFade() {
		fadeEndMillis = 0L;
		invalidate(this.sliderDirtyRect);
	}
	
	/**
	 * The movie to render
	 */
	public void setMovieSpec(MovieSpec movieSpec) {
		this.movieSpec = movieSpec;
		// The renderer needs movieRect, which exists only after sizing; until then onSizeChanged
		// creates it.
		if(getWidth() > 0) {
			movie = new MovieRenderer(getContext(), movieSpec, movieRect.width(), movieRect.height());
			invalidate();
		}
	}
	
	/**
	 * Get the rectangle, in which the movie is drawn 
	 */
	public Rect getMovieRect() {
		return this.movieRect;
	}
	
	/**
	 * Pause the movie, changing the touch state
	 */
	public void pauseMovie() {
		if(touchState==1) {
			touchState=0;
			movie.pause();
			// Pausing starts a 400 ms fade in which the play button grows and fades out.
			fadeEndMillis = System.currentTimeMillis() + 400L;
			invalidate(this.sliderDirtyRect);
		}
	}
}
