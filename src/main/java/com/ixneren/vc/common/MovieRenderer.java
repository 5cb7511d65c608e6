/*
 * Turns a MovieSpec into per-frame output. prepare lays the scenes end to end and builds a
 * one-second index, and then getDrawablesAtTime and getAudioAtTime map a movie time to its scene.
 * Subclasses supply createImage and createAudio, whose results are cached until clearCaches.
 * prepare must run before any time query, and again after the scene list or durations change.
 */
package com.ixneren.vc.common;

import com.ixneren.vc.common.ImageAnimationSpec.KeyFrameSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class MovieRenderer {
  int width, height;
  private MovieSpec movie;
  
  HashMap audioCache = new HashMap();
  /**
   * Keyed by URI and desired width, plus zoom and camera position when zoom is above 1.
   */
  HashMap imageCache = new HashMap();
  
  /**
   * drawList is handed to callers and refilled on the next getDrawablesAtTime call; placementPool
   * keeps the previous frame's placements for reuse.
   */
  ArrayList drawList = new ArrayList();
  ArrayList placementPool = new ArrayList();

  long[] sceneStarts = new long[1];
  /**
   * secondBuckets[n] lists the indexes of the scenes that overlap the second starting at n*1000
   * ms.
   */
  ArrayList[] secondBuckets;
  int totalDuration;
  
  public MovieRenderer(MovieSpec movie, int width, int height) {
    this.movie = movie;
    this.width = width;
    this.height = height;
  }
  
  public int getWidth() {
    return width;
  }
  
  public int getHeight() {
    return height;
  }
  
  public int getDuration() {
    return totalDuration;
  }
  
  public void prepare() {
    computeIndex();
  }
  
  private void computeIndex() {
    List scenes = movie.scenes;
    if (scenes.size() != sceneStarts.length) {
      sceneStarts = new long[scenes.size()];
    }
    
    totalDuration = 0;

    for (int s = 0; s < sceneStarts.length; s++) {
      
      sceneStarts[s] = totalDuration;
      totalDuration += ((SceneSpec) scenes.get(s)).duration;
    }

    // One bucket for each started second, plus five spare. Example: scenes of 2500 and 1500 ms
    // give starts 0 and 2500, a total of 4000 and 10 buckets; scene 0 fills buckets 0 to 2, and
    // scene 1 fills buckets 2 to 4.
    int size = (totalDuration / 1000) + 1 + 5;
    secondBuckets = new ArrayList[size];

    for (int i = 0; i < size; i++) {
      secondBuckets[i] = new ArrayList();
    }

    // Each one-second bucket lists the scenes that overlap that second.
    for (int i = 0; i < sceneStarts.length; i++) {
      SceneSpec scene = (SceneSpec) scenes.get(i);
      long startBucket = sceneStarts[i] / 1000L;
      long endBucket = (sceneStarts[i] + scene.duration) / 1000;

      for (long b = startBucket; b <= endBucket; b++) {
        secondBuckets[(int) b].add(i);
      }
    }
    
  }
  
  /**
   * Returns null when no scene covers the time or when that scene has no audio.
   */
  public AudioResource getAudioAtTime(final int time) {
    int sceneIndex = findSceneIndex(time);
    if (sceneIndex == -1) {
      return null;
    }
    
    return loadSceneAudio(sceneIndex);
  }
  
  private AudioResource loadSceneAudio(int sceneIndex) {
    SceneSpec scene = (SceneSpec)movie.scenes.get(sceneIndex);
    AudioSpec audioSegment = scene.audioSegment;
    if (audioSegment == null) {
      return null;
    }
    
    // A null from createAudio is not cached, so the next call tries again.
    AudioResource audio = (AudioResource) audioCache.get(audioSegment.resourceUri);
    if (audio == null) {
      audio = createAudio(audioSegment);
      if (audio!=null) {
          audioCache.put(audioSegment.resourceUri, audio);
      }
    }
    
    return audio;    
  }
  
  abstract public AudioResource createAudio(AudioSpec audioSpec);
  abstract public ImageResource createImage(ImageSpec imageSpec, float desiredWidth);
  
  public ArrayList getDrawablesAtTime(int timeMillis) {
    // Moves the previous frame's placements back to the pool before drawList is refilled, so a
    // list from an earlier call must not be kept.
    recyclePlacements();
    int sceneIndex = findSceneIndex(timeMillis);
    if (sceneIndex == -1) {
      return drawList;
    }

    SceneSpec scene = (SceneSpec)movie.scenes.get(sceneIndex);

    float cameraZoom = scene.cameraZoom;
    float cameraX = scene.cameraX;
    float cameraY = scene.cameraY;

    // Scene size in pixels: with width 480 and zoom 2, positions and widths are scaled against
    // 960.
    float sceneWidth = width * cameraZoom;
    float sceneHeight = height * cameraZoom;

    long timeInScene = timeMillis;
    timeInScene -= sceneStarts[sceneIndex];
    for (ImageSpec imageInScene: (List<ImageSpec>) scene.images) {
      if (timeInScene >= imageInScene.startTime && timeInScene <= imageInScene.endTime) {
        // With zoom at or below 1 the camera is left out of the key, so scenes showing the same
        // URI at the same width share one image.
        String imageCacheKey = imageInScene.resourceUri + "/" + imageInScene.desiredWidth;
        if (cameraZoom > 1) {
          imageCacheKey += "/" + cameraZoom + "/" + scene.cameraX + "/" + scene.cameraY;
        }
        ImageResource image = (ImageResource) imageCache.get(imageCacheKey);
        
        if (image == null) {
          image = createImage(imageInScene, sceneWidth * imageInScene.desiredWidth);
          if (image == null) {
            // A failed load empties the whole image cache, and the image is skipped for this
            // frame.
            imageCache.clear();
          } else {
            imageCache.put(imageCacheKey, image);
          }
        }

        if (image != null) {
          ImagePlacement placement = obtainPlacement();
          placement.image = image;
          // Example: sceneWidth 960, image x 0.25 and cameraX -0.1 give x = 960 × 0.15 = 144.
          placement.x = (sceneWidth * (imageInScene.x + cameraX));
          placement.y = (sceneHeight * (imageInScene.y + cameraY));

          if (imageInScene.animationId != -1) {
            applyAnimation(imageInScene, placement,
                scene.getAnimation(imageInScene.animationId),
                timeInScene, sceneWidth, sceneHeight);
          }

          drawList.add(placement);
        }
      }
    }    

    return drawList;
  }

  public void clearCaches() {
    audioCache.clear();
    imageCache.clear();
  }
  

  /**
   * Returns the time relative to the start of the scene covering timeMillis, or 0 when no scene
   * covers it.
   */
  public long getSceneTime(int timeMillis) {
    int sceneIndex = findSceneIndex(timeMillis);
    if (sceneIndex == -1) {
      return 0;
    }

    long timeInScene = timeMillis;
    timeInScene -= sceneStarts[sceneIndex];

    return timeInScene;
  }

  public int findSceneIndex(int timeMillis) {
    // timeMillis must lie from 0 up to below the bucket count times 1000, or this index is out of
    // range. With the earlier example, 2600 looks in bucket 2, rejects scene 0 because it ended at
    // 2500, and returns 1.
    for (int sceneIndex: (ArrayList<Integer>) secondBuckets[timeMillis / 1000]) {
      long startTime = sceneStarts[sceneIndex];
      // The end is exclusive, so a time equal to one scene's end belongs to the next scene.
      if ((timeMillis >= startTime)
          && (timeMillis < (startTime + ((SceneSpec) movie.scenes
              .get(sceneIndex)).duration))) {
        return sceneIndex;
      }
    }

    return -1;
  }

  // Interpolates position and rotation linearly between the surrounding key frames.
  private void applyAnimation(ImageSpec imageInScene,
      ImagePlacement placement, ImageAnimationSpec animation,
      long timeInScene, float sceneWidth, float sceneHeight) {
    List slots = animation.slots;
    if (animation.slots.isEmpty()) {
      return;
    }

    // Converts the pivot from scene fractions to pixels measured from the image's own x and y.
    placement.rotateCenterX = (animation.rotateCenterX - imageInScene.x) * sceneWidth;
    placement.rotateCenterY = (animation.rotateCenterY - imageInScene.y) * sceneHeight;

    KeyFrameSpec firstSlot = (KeyFrameSpec) slots.get(0);
    if (timeInScene < firstSlot.time) {
      placement.x += firstSlot.x * sceneWidth;
      placement.y += firstSlot.y * sceneHeight;
      placement.rotation = firstSlot.rotation;
      return;
    }

    float leftX = firstSlot.x;
    float leftY = firstSlot.y;
    float leftRotation = firstSlot.rotation;
    int leftTime = firstSlot.time;

    for (int i = 1; i < slots.size(); i++) {
      KeyFrameSpec rightSlot = (KeyFrameSpec) slots.get(i);
      if (timeInScene <= rightSlot.time) {
        // Example: frames at 0 ms with x 0 and at 1000 ms with x 0.5; at 250 ms the ratio is 0.25,
        // which adds 0.125 × sceneWidth to x.
        float ratio = (float) (timeInScene - leftTime) / (rightSlot.time - leftTime);
        placement.x += (leftX + (rightSlot.x - leftX) * ratio) * sceneWidth;
        placement.y += (leftY + (rightSlot.y - leftY) * ratio) * sceneHeight;
        placement.rotation = leftRotation + ((rightSlot.rotation - leftRotation) * ratio);
        return;
      }

      leftX = rightSlot.x;
      leftY = rightSlot.y;
      leftRotation = rightSlot.rotation;
      leftTime = rightSlot.time;
    }

    // Past the last frame, the image keeps that frame's pose.
    placement.x += leftX * sceneWidth;
    placement.y += leftY * sceneHeight;
    placement.rotation = leftRotation;

  }

  private ImagePlacement obtainPlacement() {
    int size = placementPool.size();
    if (size > 0) {
      ImagePlacement placement = (ImagePlacement) placementPool.get(size - 1);
      // Only rotation is reset here; the caller overwrites image, x and y.
      placement.rotation = 0;
      placementPool.remove(size - 1);
      return placement;
    }

    return new ImagePlacement();
  }

  private void recyclePlacements() {
    placementPool.addAll(drawList);
    drawList.clear();
  }

}
