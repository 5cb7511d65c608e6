/*
 * Builds a MovieSpec by walking each scene of a customization Movie and adding ImageSpecs back to
 * front: the background, back overlays, then for each actor the back head things, body poses,
 * head, mouth, eyes and front head things, and finally the front overlays. Actors, bodies, heads,
 * things and sounds are looked up in the ResourceDatabase singleton. One FaceLayoutCalculator and
 * one RectF are reused and overwritten for every actor and head thing, so their values must be
 * read before the next layout call. Animations are registered on the SceneSpec and referenced from
 * images by the returned id, which is -1 when no animation was built. A scene that already carries
 * a SceneSpec is reused as is, and one SlotPicker is shared by all scenes.
 */
package com.ixneren.vc.android.common.customization;

import android.content.Context;
import android.graphics.RectF;

import com.ixneren.common.IntRange;
import com.ixneren.common.RangeValue;
import com.ixneren.vc.android.common.FaceLayoutCalculator;
import com.ixneren.vc.android.common.actor.Actor;
import com.ixneren.vc.android.common.actor.Background;
import com.ixneren.vc.android.common.actor.Body;
import com.ixneren.vc.android.common.actor.BodyPose;
import com.ixneren.vc.android.common.actor.Pose;
import com.ixneren.vc.android.common.actor.Eyes;
import com.ixneren.vc.android.common.actor.EyesPose;
import com.ixneren.vc.android.common.actor.EyesState;
import com.ixneren.vc.android.common.actor.Head;
import com.ixneren.vc.android.common.actor.HeadPose;
import com.ixneren.vc.android.common.actor.HeadThingPose;
import com.ixneren.vc.android.common.actor.Mouth;
import com.ixneren.vc.android.common.actor.MouthPose;
import com.ixneren.vc.android.common.actor.MouthShape;
import com.ixneren.vc.android.common.actor.Movie;
import com.ixneren.vc.android.common.actor.ResourceDatabase;
import com.ixneren.vc.android.common.actor.Thing;
import com.ixneren.vc.common.AudioSpec;
import com.ixneren.vc.common.ImageAnimationSpec;
import com.ixneren.vc.common.ImageSpec;
import com.ixneren.vc.common.MovieSpec;
import com.ixneren.vc.common.SceneSpec;

import java.util.ArrayList;

/**
 * Turns a parsed customization Movie into a MovieSpec of timed, layered images, animations, camera and audio.
 * Images are added in draw order, back to front.
 */
public class MovieSpecBuilder {
	
	/**
	 * Result of the last buildMovie call; null until buildMovie has run.
	 */
	private MovieSpec movieSpec = null;
	/**
	 * Scratch layout passed to FaceLayoutCalculator.layoutAt for each actor; its public fields are
	 * then read to place the body, head, mouth and eyes.
	 */
	private FaceLayoutCalculator layout = new FaceLayoutCalculator();
	/**
	 * Scratch rectangle that layoutHeadThing writes for each head-thing image.
	 */
	private RectF bounds = new RectF();
	
	public MovieSpec getMovieSpec() {
		return movieSpec;
	}
	
	/**
	 * Replaces movieSpec. With a template id, the name and template id come from the
	 * ResourceDatabase movie; without one, the name is empty and the template id is null. Scenes
	 * that already hold a SceneSpec are added unchanged, even if their data changed since the spec
	 * was built.
	 */
	public void buildMovie(Context context, String movieTemplateId, com.ixneren.vc.android.common.customization.Movie movieData) {
		if (movieTemplateId != null) {
			Movie movie = ResourceDatabase.getInstance().getMovie(movieTemplateId);
			movieSpec = new MovieSpec(movie.getName(), movie.getTemplateId());
		} else {
			movieSpec = new MovieSpec("", null);
		}
		ArrayList<Scene> scenes = movieData.getScenes();

		// Created once and passed to every buildScene call, so any state it keeps spans all scenes
		// of the movie.
		SlotPicker mouthPicker = new SlotPicker();
		for (Scene scene : scenes) {
			SceneSpec sceneSpec = scene.getSceneSpec();
			
			if (sceneSpec == null) {
				// Cached on the scene so that later buildMovie calls reuse it instead of
				// rebuilding.
				sceneSpec = buildScene(scene, mouthPicker, movieTemplateId);
				scene.setSceneSpec(sceneSpec);
			}
			
			movieSpec.addScene(sceneSpec);
		}
		
	}
	
	/**
	 * Builds one scene's spec in draw order and sets the camera and audio when the scene asks for
	 * them.
	 */
	private SceneSpec buildScene(Scene sceneData, SlotPicker mouthPicker, String movieTemplateId) {
		ResourceDatabase resourceDatabase = ResourceDatabase.getInstance();
		int duration = sceneData.getDurationMs();
		
		SceneSpec sceneSpec = new SceneSpec(duration);
		
        // The background is fetched even when it is empty: an empty one adds no image but still
        // supplies the base factor used for tracks whose width is negative.
        Background bg = ResourceDatabase.getInstance().getBackground(sceneData.getBackgroundId());
		if (!bg.isEmptyBackground()) {
            // Full-frame width, shown for the whole scene.
            sceneSpec.addImage(new ImageSpec(bg.getUri(), 1.0f, 0, duration));
		}
		
		// Things behind the actors
		ArrayList<Overlay> overlays = sceneData.getOverlays();
		for (Overlay overlay : overlays) {
			if (!overlay.isFront()) {
				addThingImages(sceneData, overlay, sceneSpec);
			}
		}
		
		// -1 means no track matched the zoom actor; zoomX is compared with -1 later to decide
		// whether a camera is set.
		float zoomX = -1;
		float zoomY = -1;
		
		ArrayList<Track> tracks = sceneData.getTracks();
		for (Track trackData : tracks) {
			// A track's name is used as the actor id, so each track puts one actor on screen.
			Actor actor = resourceDatabase.getActor(trackData.getName());
			
			Body body = resourceDatabase.getBody(actor.getBodyId());
			Head head = resourceDatabase.getHead(actor.getHeadId());
			
			// Only the FRONT head pose is used, both for layout and for the head image.
			HeadPose headPose = head.getHeadPose(Pose.FRONT);
			
			Mouth mouth = resourceDatabase.getMouthOf(head);
			Eyes eyes = resourceDatabase.getEyesOf(head);
			
			float width = trackData.getWidth();
			if (width<0) {
				width = bg.getBaseFactor();
			}
			// Fills the shared layout for this actor; every later read of layout fields in this
			// iteration depends on it, and the next track overwrites them.
			FaceLayoutCalculator.layoutAt(layout, body, headPose, mouth, eyes, 1.0f, 0.75f, trackData.getPosition(), width, trackData.getScale(), 
					actor.getBodyHeightRatio(), actor.getHconX(), actor.getHconY());
			
			// Non-null only when the track has moves; its id is attached to every image of this
			// actor so that they all move together.
			ImageAnimationSpec imageAnimationSpec = buildActorAnimation(sceneData, trackData, actor, body);
			
			int appearanceAnimationId = -1;
			if (imageAnimationSpec !=null) {
				appearanceAnimationId = sceneSpec.addAnimationSpec(imageAnimationSpec);
			}
			
			// Stays null without head things; collects both back and front head-thing images so
			// the talking path can move them onto the head's animation.
			ArrayList<ImageSpec> headThingSpecs = null;

			// Head things drawn behind the head
			if (trackData.hasHeadThings()) {
				headThingSpecs = new ArrayList<ImageSpec>();
				ArrayList<HeadThing> headThings = trackData.getHeadThings();
				for (HeadThing headThing : headThings) {
					String headThingId = headThing.getId();
					HeadThingPose headThingPose = resourceDatabase.getHeadThing(headThingId).getPose(Pose.FRONT);
					String uri = headThingPose.getBackUri();
					// Head things without a back image add nothing here.
					if (uri != null) {
						layout.layoutHeadThing(headThingPose, bounds);
						// Y values are multiplied by 4/3 at each call in this file.
						// layout.layoutHeadThing also overwrites the shared bounds rectangle.
						ImageSpec poseSpec = new ImageSpec(uri, bounds.width(), 0, duration, bounds.left, bounds.top * (4f/3));
						sceneSpec.addImage(poseSpec);
						headThingSpecs.add(poseSpec);
						
						poseSpec.setAnimationId(appearanceAnimationId);
					}
				}
			}
			
			// The body is drawn above the back head things and below the head.
			addBodyImages(trackData, body, duration, sceneSpec, appearanceAnimationId);

            // Placed from the layout fields; addLipSync may later replace its animation id.
            ImageSpec headSpec = new ImageSpec(headPose.getUri(), layout.headWidth, 0, duration, layout.headLeft, layout.headTop * (4f/3));
            sceneSpec.addImage(headSpec);
            headSpec.setAnimationId(appearanceAnimationId);
            
			// FLAT is used unless the track names a shape that the mouth actually has a pose for.
			MouthShape mouthShape = MouthShape.FLAT;
			MouthShape trackMouthShape = trackData.getMouthShape();
			if (mouth!=null && trackMouthShape != null && mouth.getPose(trackMouthShape)!=null) {
				mouthShape = trackMouthShape;
			}
			ArrayList<RangeValue> mouthChoices = sceneData.getChoices();
			// Talking path: addLipSync draws the mouth and eyes and gives the head a new wobble
			// animation, so the head things are moved onto that same id. Otherwise one static
			// mouth image and the blinks keep the appearance animation.
			if (sceneData.hasAudio() && trackData.isTalking()) {
				// The mouth may be null, in which case addLipSync draws no mouth images but still
				// adds the blinks and the wobble.
				addLipSync(sceneSpec, mouthPicker, layout, headPose, headSpec, eyes, resourceDatabase.getMouthOf(head), mouthShape,
						sceneData.getSilenceRanges(), mouthChoices);
				if (headThingSpecs != null) {
					// Read after addLipSync, which has set the head to the wobble animation id.
					int animationId = headSpec.getAnimationId();
					for (ImageSpec spec : headThingSpecs) {
						spec.setAnimationId(animationId);
					}
				}
			} else {
				MouthPose mouthShapePose = null;
				if (mouth != null) {
					mouthShapePose = mouth.getPose(mouthShape);
				}
				
				// A mouth with no pose for the chosen shape draws no mouth at all.
				if (mouthShapePose != null) {
					ImageSpec mouthShapeSpec = 
						new ImageSpec(mouthShapePose.getUri(), layout.mouthWidth, 0, duration, layout.mouthLeft, layout.mouthTop * (4f/3));
					mouthShapeSpec.setAnimationId(appearanceAnimationId);
					sceneSpec.addImage(mouthShapeSpec);
				}
				if (eyes != null) {
					// Nothing is drawn when the eyes have no OPEN pose, because addBlinkImages
					// then returns null.
					addBlinkImages(sceneSpec, layout, eyes, appearanceAnimationId);
				}
			}
			
			// Head things drawn in front of the head
			if (trackData.hasHeadThings()) {
				ArrayList<HeadThing> headThings = trackData.getHeadThings();
				for (HeadThing headThing : headThings) {
					String headThingId = headThing.getId();
					HeadThingPose headThingPose = resourceDatabase.getHeadThing(headThingId).getPose(Pose.FRONT);
					String uri = headThingPose.getFrontUri();
					if (uri != null) {
						layout.layoutHeadThing(headThingPose, bounds);
						ImageSpec poseSpec = new ImageSpec(uri, bounds.width(), 0, duration, bounds.left, bounds.top * (4f/3));
						sceneSpec.addImage(poseSpec);
						// headThingSpecs is created in the back loop of the same actor, because both
						// loops test hasHeadThings.
						headThingSpecs.add(poseSpec);
						
						// Takes the head's current id: the wobble animation when talking,
						// otherwise the appearance animation.
						poseSpec.setAnimationId(headSpec.getAnimationId());
					}
				}
			}
						
			// The zoomed actor's point: horizontal centre of the head, vertically halfway between
			// headTop and centerY, in frame units like the images.
			if (trackData.getName().equals(sceneData.getZoomActorId())) {
				zoomX = layout.headLeft + layout.headWidth/2;
				zoomY = (layout.headTop + layout.centerY)/2 * (4f/3);				
			}
		}
		
		// Things in front of the actors
		for (Overlay overlay : overlays) {
			if (overlay.isFront()) {
				addThingImages(sceneData, overlay, sceneSpec);
			}
		}
		
		// If several tracks match the zoom actor, the last one's point wins because each match
		// overwrites zoomX and zoomY.
		if (zoomX!=-1) {
			float zoom = sceneData.getZoom();
			
			// A zoom of 1 or less, which would not enlarge the view, is replaced by 1.4.
			if (zoom <= 1) {
				zoom = 1.4f;
			}
			
			// Keep the zoomed window inside the frame
			float zoomHalf = 0.5f / zoom;
			// Example: zoom 2 gives a half-width of 0.25; with zoomX 0.1, left is -0.15 and right
			// 0.35, so the window shifts to 0..0.5 and keeps its width of 1/zoom.
			float left = zoomX - zoomHalf;
			float right = zoomX + zoomHalf;
			float top = zoomY - zoomHalf;
			float bottom = zoomY + zoomHalf;
			
			if (left<0) {
				right -= left;
				left = 0;
			} else if (right > 1) {
				left -= right - 1;
			}

			if (top<0) {
				bottom -= top;
				top = 0;
			} else if (bottom > 1) {
				top -= bottom - 1;
			}
			
			// The camera offset is the negated top-left corner of the window; right and bottom are
			// used only for the shifting above.
			sceneSpec.setCamera(zoom, -left, -top);
		}
		
		String recordedUri = sceneData.getAudioUri();
		String soundId = sceneData.getSoundId();
		
		// Recorded audio is resolved under the template id folder and takes precedence over a
		// stock sound id.
		if (recordedUri!=null) {
			recordedUri = movieTemplateId + "/" + recordedUri;
		} else if (soundId != null) {
			recordedUri = resourceDatabase.getSound(soundId).getUri();
		}
		
		// When neither source is present, the scene has no audio.
		if (recordedUri != null) {
			sceneSpec.setAudio(new AudioSpec(recordedUri));
		}
		
		return sceneSpec;
	}
	
	/**
	 * Draws body poses over time. Pose ranges must be sorted and non-overlapping. Gaps, a missing
	 * pose, and time after the last item use FRONT.
	 */
	private void addBodyImages(Track trackData, Body body, int duration, SceneSpec sceneSpec, int appearanceAnimationId) {
		// End of the time already covered. Example: duration 5000 with one range 1000-2000 of
		// value v gives FRONT 0-1000, pose v 1000-2000, then FRONT 2000-5000.
		int lastCheckpoint = 0;
		if (trackData.hasBodyPoses()) {
			ArrayList<RangeValue> poseRanges = trackData.getBodyPoses();
			for (RangeValue poseRange : poseRanges) {
				int left = poseRange.getStart();
				int right = poseRange.getEnd();
				if (left > lastCheckpoint) {
					BodyPose pose = body.getPose(Pose.FRONT);
					ImageSpec poseSpec = new ImageSpec(pose.getUri(), layout.bodyWidth, lastCheckpoint, left, layout.bodyLeft, layout.bodyTop * (4f/3));
					sceneSpec.addImage(poseSpec);
					poseSpec.setAnimationId(appearanceAnimationId);
					lastCheckpoint = left;
				}
				Pose itemPose = Pose.fromValue(poseRange.getValue());
				BodyPose pose = body.getPose(itemPose);
				if (pose == null) {
					pose = body.getPose(Pose.FRONT);
				}
				// Starts at lastCheckpoint rather than left, so each image begins exactly where
				// the previous one ended.
				ImageSpec poseSpec = new ImageSpec(pose.getUri(), layout.bodyWidth, lastCheckpoint, right, layout.bodyLeft, layout.bodyTop * (4f/3));
				sceneSpec.addImage(poseSpec);
				poseSpec.setAnimationId(appearanceAnimationId);
				lastCheckpoint = right;
			}
		}
		
		// Also covers a track without body poses, which gets one FRONT image for the whole scene.
		if (lastCheckpoint < duration) {
			BodyPose pose = body.getPose(Pose.FRONT);
			ImageSpec poseSpec = new ImageSpec(pose.getUri(), layout.bodyWidth, lastCheckpoint, duration, layout.bodyLeft, layout.bodyTop * (4f/3));
			sceneSpec.addImage(poseSpec);
			poseSpec.setAnimationId(appearanceAnimationId);
		}
	}

	/**
	 * Lip-sync path. Mouth, eyes and head share one animation whose key frames wobble the head
	 * while not silent.
	 */
	private void addLipSync(SceneSpec sceneSpec, SlotPicker mouthPicker, FaceLayoutCalculator layout, HeadPose headPose, ImageSpec headImageSpec, Eyes eyes, Mouth mouth, MouthShape defaultMouthShape, ArrayList<IntRange> silenceRanges, ArrayList<RangeValue> mouthChoices) {
		// Slot length in ms: the mouth shape changes, and the wobble adds its key frames, every
		// 200 ms.
		final int MOUTH_DURATION = 200;
		int duration = sceneSpec.getDuration();
		// Example: 1100 ms gives 5 full slots plus a last slot from 1000 to 1100; 1000 ms gives a
		// last slot from 1000 to 1000.
		int numMouths = duration/MOUTH_DURATION;
		
		ImageAnimationSpec imageAnimationSpec = new ImageAnimationSpec();
		
		// Registered before any images are added, so the mouth, eyes and head all reference this
		// one id.
		int appearanceAnimationId = sceneSpec.addAnimationSpec(imageAnimationSpec);
		
		if (eyes != null) {
			// Passed -1 and then moved onto this animation, so the eyes follow the wobble instead
			// of the actor's appearance animation.
			ArrayList<ImageSpec> blinks = addBlinkImages(sceneSpec, layout, eyes, -1);
			if (blinks != null) {
				for (int i=0; i<blinks.size(); i++) {
					blinks.get(i).setAnimationId(appearanceAnimationId);
				}
			}
		}
		
		if (mouth!=null) {
			for (int i=0; i<=numMouths; i++) {
				int time = i*MOUTH_DURATION;
				int timeEnd;
				
				if (i==numMouths) {
					timeEnd = duration;
				} else {
					timeEnd = time+MOUTH_DURATION;
				}
				
				// A chosen shape wins; silent slots and the last slot use the default shape
				MouthPose pose;
				// A mouth-type range that covers the slot start takes precedence; the result is -1
				// when no range covers it.
				int mouthChoice = RangeValue.findValue(mouthChoices, time, -1);
				if (mouthChoice >= 0) {
					pose = mouth.getPose(MouthShape.fromValue(mouthChoice));
					if (pose == null) {
						pose = mouth.getPose(defaultMouthShape);
					}
				} else if (i==numMouths || (silenceRanges != null && IntRange.containsRange(silenceRanges, time, timeEnd-1))) {
					pose = mouth.getPose(defaultMouthShape);
				} else 
					pose = mouthPicker.chooseItem(time, mouth);
				
				ImageSpec mouthShapeSpec = new ImageSpec(pose.getUri(), layout.mouthWidth, time, timeEnd, layout.mouthLeft, layout.mouthTop * (4f/3));
				sceneSpec.addImage(mouthShapeSpec);
				
				mouthShapeSpec.setAnimationId(appearanceAnimationId);
				
			}
		}

		float offsetStep = 0;
		float rotation = 0;
		float rotationStep = 0;
		float offsetY = 0;
		
		boolean previousTalking = false;
		
		// The rotation centre comes from the layout, with Y scaled the same way as the image
		// positions.
		imageAnimationSpec.setRotateCenter(layout.centerX, layout.centerY * (4f/3));
		imageAnimationSpec.addKeyFrame(0, 0, 0f, 0);
		
		// Head wobble while talking; a key frame at the end of each slot
		for (int i=1; i<numMouths; i++) {
			int time = (i-1)*MOUTH_DURATION;
			int timeEnd = time+MOUTH_DURATION;
			
			boolean talking;
			
			// A slot counts as talking unless containsRange reports it within the silence ranges,
			// or there are no silence ranges at all.
			if (silenceRanges == null || !IntRange.containsRange(silenceRanges, time, timeEnd-1)) {
				talking = true;
			} else {
				talking = false;
			}
			
			if (talking) {
				// New angle every second slot and new vertical offset every fifth slot. Each is
				// halved or fifthed against the current value to smooth the motion.
				if (!previousTalking || i%2 == 0) {
					final float MAX_ROTATION = 9;
					// The target angle lies between -9 and 9, and each step covers half the gap
					// from the current rotation. Example: rotation 4 and target -6 give a step of
					// -5, so the rotation becomes -1.
					rotationStep = (float) (Math.random()*(MAX_ROTATION*2)) - MAX_ROTATION;
					rotationStep -= rotation;
					rotationStep /= 2f;
				}
				if (!previousTalking || i%5==0) {
					final float MAX_OFFSET_Y = 0.14f;
					// The target offset lies between 0 and 0.14 of the head width; one fifth of
					// the gap is added on every slot until a new target is drawn. Example: head
					// width 0.3 caps the target at 0.042.
					offsetStep = (float) (Math.random()*MAX_OFFSET_Y*headImageSpec.getDesiredWidth());
					offsetStep -= offsetY;
					offsetStep /= 5.0f;
				}
				previousTalking = true;
				rotation+=rotationStep;
				offsetY += offsetStep;
				
				imageAnimationSpec.addKeyFrame(timeEnd, 0, offsetY, rotation);
			} else {
				// The first silent slot after talking snaps the head back to rest with a frame at
				// that slot's end; further silent slots add no frames.
				if (previousTalking) {
					offsetY = 0;
					imageAnimationSpec.addKeyFrame(timeEnd, 0, 0, 0);
					
					rotation = 0;
					previousTalking = false;
				}
			}
		}
		
		// The closing frame returns the head to rest at the end of the scene.
		imageAnimationSpec.addKeyFrame(duration, 0, 0, 0);
		// Overwrites the head's appearance animation id, so the head follows the wobble rather
		// than the track's moves.
		headImageSpec.setAnimationId(appearanceAnimationId);
	}

	
	/**
	 * Fills the scene with eye images that stay open for 1000-1999 ms, then show half, shut and
	 * half for 60 ms each. A missing HALF_SHUT pose uses OPEN, and a missing SHUT pose uses the
	 * half pose. Returns null without an OPEN pose; otherwise returns every added image so that
	 * callers can change their animation id.
	 */
	private ArrayList<ImageSpec> addBlinkImages(SceneSpec sceneSpec, FaceLayoutCalculator layout, Eyes eyes, int appearanceAnimationId) {
		EyesPose open = eyes.getEyesPose(EyesState.OPEN);
		
		if (open == null) {
			return null;
		}
		
		EyesPose halfOpen = eyes.getEyesPose(EyesState.HALF_SHUT);
		EyesPose close = eyes.getEyesPose(EyesState.SHUT);
		if (halfOpen==null) {
            halfOpen = open;
        }
		if (close==null) {
            close = halfOpen;
        }
		
		ArrayList<ImageSpec> specs = new ArrayList<ImageSpec>();
		
		int duration = sceneSpec.getDuration();
		int time = 0;
		while (time<duration) {
			int blinkDuration = 60;
			int timeFromNextBlink = 1000 + (int)(Math.random()*1000);
			int timeEnd = time+timeFromNextBlink;
			// Example: time 0 and a wait of 1500 give open 0-1500, half 1500-1560, shut 1560-1620
			// and half 1620-1680, and the next cycle starts at 1680.
			int end = timeEnd + blinkDuration*3;
			
			// No room for a full blink: keep the eyes open to the end
			if (end>duration) {
				end = timeEnd = duration;
			}
			
			if (timeEnd == duration) {
				ImageSpec openSpec = new ImageSpec(open.getUri(), layout.eyesWidth, time, timeEnd, layout.eyesLeft, layout.eyesTop * (4f/3));
				openSpec.setAnimationId(appearanceAnimationId);
				sceneSpec.addImage(openSpec);
				specs.add(openSpec);
			} else {
				ImageSpec openSpec = new ImageSpec(open.getUri(), layout.eyesWidth, time, timeEnd, layout.eyesLeft, layout.eyesTop * (4f/3));
				openSpec.setAnimationId(appearanceAnimationId);
				sceneSpec.addImage(openSpec);
				specs.add(openSpec);
				
				ImageSpec halfSpec = new ImageSpec(halfOpen.getUri(), layout.eyesWidth, timeEnd, timeEnd + blinkDuration, layout.eyesLeft, layout.eyesTop * (4f/3));
				halfSpec.setAnimationId(appearanceAnimationId);
				sceneSpec.addImage(halfSpec);
				specs.add(halfSpec);
				
				ImageSpec closeSpec = new ImageSpec(close.getUri(), layout.eyesWidth, timeEnd + blinkDuration, timeEnd + blinkDuration*2, layout.eyesLeft, layout.eyesTop * (4f/3));
				closeSpec.setAnimationId(appearanceAnimationId);
				sceneSpec.addImage(closeSpec);
				specs.add(closeSpec);
				
				halfSpec = new ImageSpec(halfOpen.getUri(), layout.eyesWidth, timeEnd + 2*blinkDuration, timeEnd + blinkDuration*3, layout.eyesLeft, layout.eyesTop * (4f/3));
				halfSpec.setAnimationId(appearanceAnimationId);
				sceneSpec.addImage(halfSpec);
				specs.add(halfSpec);
			}
			// After the final open image, time becomes duration plus 180, which ends the loop.
			time = timeEnd + blinkDuration*3;
		}
		
		return specs;
	}

	/**
	 * Draws one overlay thing. Without moves, it adds a single full-scene image at x,y. With
	 * moves, it switches state images at the move times and builds one animation from the moves'
	 * offsets and angles.
	 */
	private void addThingImages(Scene scene, Overlay thingData, SceneSpec sceneSpec) {
		int duration = scene.getDurationMs();
		ResourceDatabase resourceDatabase = ResourceDatabase.getInstance();
		
		Thing thing = resourceDatabase.getThing(thingData.getName());
		
		float width = thingData.getWidth();
		if (width<=0) {
			width = thing.getNaturalWidth();
		}
		ArrayList<Move> effects = thingData.getEffects();
		
		if (effects!=null) {
			ImageAnimationSpec imageAnimationSpec = new ImageAnimationSpec();
			int appearanceAnimationId = sceneSpec.addAnimationSpec(imageAnimationSpec);
			
			// The rotation centre uses the resolved width, so a defaulted width uses the natural one.
			imageAnimationSpec.setRotateCenter(thingData.getX()+width*thingData.getCenterX(), 
					thingData.getY() + width * thingData.getCenterY());
			
			// One image per run of moves sharing the same state
			String currentState = null;
			// Example: moves at 0 with state a, 1000 with state a, and 2000 with state b, over a
			// 3000 ms scene, give a from 0 to 2000 and b from 2000 to 3000.
			int checkpoint = 0;
			for (int i=0; i<effects.size(); i++) {
				Move move = effects.get(i);

				String newState = move.state;
				
				// Moves that keep the current state are skipped here but still become key frames
				// below.
				if ((newState == null && currentState == null) || 
						(newState != null && newState.equals(currentState))) {
					continue;
				}
				
				// A state change at time 0 sets the initial state without drawing a zero-length
				// image; if the first change comes later, the first span uses the null state.
				if (move.time == 0) {
					currentState = move.state;
				} else {
					String stateUri = thing.getStateUri(currentState);
					// Image for the state that held from checkpoint until this move.
					ImageSpec poseSpec = new ImageSpec(stateUri, width, checkpoint, move.time, thingData.getX(), thingData.getY());
					sceneSpec.addImage(poseSpec);
					poseSpec.setAnimationId(appearanceAnimationId);
					
					checkpoint = move.time;
					currentState = move.state;
				}
			}

			if (checkpoint<scene.getDurationMs()) {
				String stateUri = thing.getStateUri(currentState);
				ImageSpec poseSpec = new ImageSpec(stateUri, width, checkpoint, scene.getDurationMs(), thingData.getX(), thingData.getY());
				sceneSpec.addImage(poseSpec);
				poseSpec.setAnimationId(appearanceAnimationId);
			}
			
			checkpoint = 0;
			
			// Adds a rest frame at 0 when the first move is later, then one frame per move, then a
			// rest frame at the duration when the last move ends earlier.
			for (int i=0; i<effects.size(); i++) {
				Move move = effects.get(i);
				if (i == 0 && move.time > 0) {
					imageAnimationSpec.addKeyFrame(0, 0, 0f, 0);
				}
				imageAnimationSpec.addKeyFrame(move.time, move.x, move.y, move.angle);
				checkpoint = move.time;
			}
			
			if (checkpoint < duration) {
				// This frame is 0,0,0, so the thing returns to rest at the scene end instead of
				// holding the last move.
				imageAnimationSpec.addKeyFrame(duration, 0, 0, 0);				
			}
			
			
		} else {
			// A static thing uses thing.getUri rather than a state URI.
			ImageSpec imageSpec = new ImageSpec(thing.getUri(), width, 0, duration, thingData.getX(), thingData.getY());
			sceneSpec.addImage(imageSpec);
		}
	}
	
	
	/**
	 * Returns null when the track has no moves. Otherwise it gathers key frames: a rest frame at 0
	 * unless the first move is at 0, one frame per move, and the last position held until the
	 * scene end. It then expands each key frame into walking hops.
	 */
	private ImageAnimationSpec buildActorAnimation(Scene sceneData, Track actorData, Actor actor, Body body) {
		ImageAnimationSpec imageAnimationSpec;
		ArrayList<Move> effects = actorData.getEffects();
		
		if (effects!=null && !effects.isEmpty()) {
			ArrayList<KeyFrame> keyFrames = new ArrayList<KeyFrame>();
			int checkpoint = 0;
			float lastX = 0;
			float lastY=0;
			// Kept by reference so that a move at time 0 can overwrite its position instead of
			// adding a second frame at 0.
			KeyFrame firstFrame = new KeyFrame(0, 0f, 0f);
			keyFrames.add(firstFrame);
			
			for (int i=0; i<effects.size(); i++) {
				Move move = effects.get(i);
				checkpoint = move.time;
				lastX = move.x;
				lastY = move.y;
				if (i == 0 && move.time==0) {
					firstFrame.x = move.x;
					firstFrame.y = move.y;
				} else {
					keyFrames.add(new KeyFrame(move.time, move.x, move.y));
				}
			}
			
			if (checkpoint < sceneData.getDurationMs()) {
				keyFrames.add(new KeyFrame(sceneData.getDurationMs(), lastX, lastY));				
			}
			

			imageAnimationSpec = new ImageAnimationSpec();
			checkpoint = 0;
			lastX = 0;
			lastY = 0;
			
			for (int i=0; i<keyFrames.size(); i++) {
				KeyFrame frame = keyFrames.get(i);
				
				if (i==0) {
					imageAnimationSpec.addKeyFrame(frame.time, frame.x, frame.y, 0);
					checkpoint = frame.time;
					lastX = frame.x;
					lastY = frame.y;
					continue;
				}
				
				// Walking: split the move into steps, lifting the actor on every other key frame
				float deltaX = frame.x - lastX;
				final float STEP_SIZE = 0.10f * 5f/6f;
				float stepSize =  STEP_SIZE * actorData.getScale();
				// Truncated count of step-sized pieces in the horizontal distance. Moves shorter
				// than one step, including purely vertical ones, get a single direct key frame.
				int halfSteps = (int) (Math.abs(deltaX)/stepSize);

				if (halfSteps == 0) {
					imageAnimationSpec.addKeyFrame(frame.time, frame.x, frame.y, 0);
				} else {
					float height = 0.03f * actorData.getScale();
					int numSteps = halfSteps * 2;
					
					// Whole milliseconds per step
					int deltaTime = frame.time - checkpoint;
					// Example: deltaX 0.3 at scale 1 gives stepSize of about 0.083, halfSteps 3
					// and numSteps 6; over 1200 ms, timeStep is 200, with lifts at 200, 600 and
					// 1000 and landings at 400, 800 and 1200. With 1000 ms, timeStep is 166, so
					// the last landing falls at 996.
					float timeStep = deltaTime/numSteps;
					
					float deltaY = frame.y - lastY;
					float deltaYStep = deltaY/numSteps;
					float deltaXStep = deltaX / numSteps;
					
					// Odd j lifts the actor by height; even j lands on the straight line. On the
					// last pass j+1 equals numSteps, which lands on the target x,y.
					for (int j=1; j<numSteps; j+=2) {
						int stepTime = (int) (timeStep * j) + checkpoint;
						imageAnimationSpec.addKeyFrame(stepTime, lastX + deltaXStep * j, lastY + deltaYStep * j - height, 0);
						stepTime = (int) (timeStep * (j+1)) + checkpoint;
						imageAnimationSpec.addKeyFrame(stepTime, lastX + deltaXStep * (j+1), lastY + deltaYStep * (j+1), 0);
					}
				}
				
				checkpoint = frame.time;
				lastX = frame.x;
				lastY = frame.y;
			}
		} else {
			imageAnimationSpec = null;
		}
		
		return imageAnimationSpec;
	}
}
