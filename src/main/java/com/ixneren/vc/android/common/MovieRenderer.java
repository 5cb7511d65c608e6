/*
 * Draws a movie described by a MovieSpec onto an Android Canvas and plays its audio. Placements,
 * audio and the scene index for a given time come from inherited methods. This subclass builds the
 * platform resources those methods hand back: MediaPlayer tracks, and scaled Bitmaps loaded from
 * upload paths. Each draw call clips to the movie's area and paints every placement for that time.
 * While playing, it also switches tracks when the track or the scene changes. play and pause only
 * toggle that flag, so audio actually starts on the next draw.
 */
package com.ixneren.vc.android.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;

import com.ixneren.common.android.BitmapHelper;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.SampledBitmap;
import com.ixneren.vc.common.AudioResource;
import com.ixneren.vc.common.AudioSpec;
import com.ixneren.vc.common.ImagePlacement;
import com.ixneren.vc.common.ImageResource;
import com.ixneren.vc.common.ImageSpec;
import com.ixneren.vc.common.MovieSpec;

import java.io.File;
import java.util.ArrayList;

public class MovieRenderer extends com.ixneren.vc.common.MovieRenderer {
	private static final String TAG = null;
	Context context;
	/**
	 * currentAudio and currentAudioIndex remember which track and scene are sounding, so
	 * loadSceneAudio restarts playback only when one of them changes.
	 */
	AudioPlaybackTrack currentAudio = null;
	int currentAudioIndex = -1;
	boolean playing = false;
	
	/**
	 * Reused by every drawFrame and createImage call. matrix is reset for each placement. The
	 * rects only ever get right and bottom set, so left and top stay 0.
	 */
	Matrix matrix = new Matrix();
	android.graphics.Rect sourceRect = new android.graphics.Rect();
	android.graphics.Rect destRect = new android.graphics.Rect();
	
	public MovieRenderer(Context context, MovieSpec spec, int canvasWidth, int canvasHeight) {
		super(spec, canvasWidth, canvasHeight);
		this.context = context;
		// createAudio and createImage read context, so it is set before the inherited prepare() is
		// called.
		prepare();
	}
	
	public void draw(int timeMilliseconds, Canvas canvas, int x, int y) {
		
		if (playing) {
			loadSceneAudio(timeMilliseconds);
		}
		
		// Saving before the clip and restoring after keeps the clip from leaking into whatever the
		// caller draws next on the same canvas.
		canvas.save(Canvas.CLIP_SAVE_FLAG);
		canvas.clipRect(x, y, x + getWidth(), y + getHeight());
		drawFrame(timeMilliseconds, canvas, x, y);
		canvas.restore();
	}

	private void drawFrame(int timeMilliseconds, Canvas canvas, int x, int y) {
		ArrayList<ImagePlacement> imagePlacements = getDrawablesAtTime(timeMilliseconds);
		
		for (ImagePlacement placement : imagePlacements) {
		
			// Placements must carry ImageFrame images, as returned by createImage; any other
			// ImageResource fails this cast.
			ImageFrame imageFrame = (ImageFrame) placement.image;
			matrix.reset();
			float tx = placement.x;
			float ty= placement.y;

			// Rotation is about (rotateCenterX, rotateCenterY) in the bitmap's own coordinates:
			// move that point to the origin, rotate, then move it back. The position translate
			// comes afterwards. Example: a rotation of 90 with centre (10,10) keeps that pixel
			// fixed, then moves it to (x+tx+10, y+ty+10).
			if (placement.rotation != 0.0f) {
				matrix.postTranslate(-placement.rotateCenterX, -placement.rotateCenterY);
				matrix.postRotate(placement.rotation);
				matrix.postTranslate(placement.rotateCenterX, placement.rotateCenterY);
			}
			
			matrix.postTranslate(tx + x, ty + y);
			canvas.drawBitmap(imageFrame.bitmap, matrix, null);
		}
	}
	
	private void loadSceneAudio(int timeMilliseconds) {
		AudioPlaybackTrack audioToPlay = (AudioPlaybackTrack) getAudioAtTime(timeMilliseconds);
		final int sceneIndex = findSceneIndex(timeMilliseconds);
		
		// A different track, or the same track in another scene, pauses the old one and seeks the
		// new one to getSceneTime. A track shared by two scenes therefore restarts at the new
		// scene's offset. When no audio is set for the time, the old track is only paused.
		if (audioToPlay != currentAudio || sceneIndex != currentAudioIndex) {
			if (currentAudio != null) {
				currentAudio.mediaPlayer.pause();
				currentAudio = null;
			}
			
			if (audioToPlay != null) {
				currentAudio = audioToPlay;
				currentAudioIndex = sceneIndex;
				currentAudio.mediaPlayer.seekTo((int) getSceneTime(timeMilliseconds));
				currentAudio.mediaPlayer.start();
			}
		}
	}

	public void play() {
		playing = true;
	}
	
	/**
	 * Clearing currentAudio makes the first draw after play() treat the track as new, so it seeks
	 * and starts again.
	 */
	public void pause() {
		playing = false;

		if (currentAudio != null) {
			currentAudio.mediaPlayer.pause();
			currentAudio = null;
		}
	}

	@Override
	public AudioResource createAudio(AudioSpec audioSpec) {
		String uri = audioSpec.getResourceUri();
		// The resource URI is mapped to a local file path through UploadResourceUtils before the
		// player is created.
		MediaPlayer mp = MediaPlayer.create(context, Uri.fromFile(new File(UploadResourceUtils.getAudioPath(uri))));
		return new AudioPlaybackTrack(mp);
	}

	@Override
	public ImageResource createImage(ImageSpec imageSpec, float reqWidth) {
		String uri = imageSpec.getResourceUri();
		Bitmap originalBitmap = null;
		ImageFrame result = null;
		try {
			SampledBitmap sampledBitmap = BitmapHelper.loadSampledBitmapFromPath(UploadResourceUtils.getImagePath(uri), 1, 3);
			originalBitmap = sampledBitmap == null ? null : sampledBitmap.getBitmap();
			if (originalBitmap == null) {
				Logger.error(TAG, "Can not load image " + uri + " " + UploadResourceUtils.getImagePath(uri));
				return null;
			}

			int sourceWidth = originalBitmap.getWidth();
			int sourceHeight = originalBitmap.getHeight();

			// reqWidth is a float, so reqWidth / sourceWidth is a scale factor. The width comes
			// out at about reqWidth, and the height keeps the aspect ratio. Example: reqWidth 320
			// on a 640x480 source gives 0.5, so 320x240. The int cast truncates, hence the clamp
			// to 1 below.
			int targetWidth = (int) (reqWidth / sourceWidth * sourceWidth);
			int targetHeight = (int) (reqWidth / sourceWidth * sourceHeight);

			targetWidth = Math.max(1, targetWidth); // we can't allow 0 size bitmaps
			targetHeight = Math.max(1, targetHeight);// we can't allow 0 size bitmaps

			Bitmap scaledBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(scaledBitmap);
			// Maps the whole source onto the whole target, so drawBitmap does the scaling.
			sourceRect.right = sourceWidth;
			sourceRect.bottom = sourceHeight;
			destRect.right = targetWidth;
			destRect.bottom = targetHeight;
			canvas.drawBitmap(originalBitmap, sourceRect, destRect, null);
			result = new ImageFrame(scaledBitmap);
		} catch (OutOfMemoryError e) {
			return null;
		}

		return result;
	}
}
