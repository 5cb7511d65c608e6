/*
 * One timed scene: a duration in milliseconds, optional audio, images, animations, and a camera
 * zoom and offset that MovieRenderer applies to every image's position and width. Images refer to
 * animations by the index that addAnimationSpec returns.
 */
package com.ixneren.vc.common;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SceneSpec {

  int duration;
  AudioSpec audioSegment = null;
  List images = new ArrayList();
  List animations = new ArrayList();
  /**
   * Zoom multiplies the scene size in pixels; the camera offsets are fractions added to each image
   * position.
   */
  float cameraZoom = 1f;
  float cameraX = 0;
  float cameraY = 0;

  SceneSpec() {

  }

  public SceneSpec(int durationMillis) {
    super();
    this.duration = durationMillis;
  }
  
  public void setDuration(int durationMillis) {
    this.duration = durationMillis;
  }

  public int getDuration() {
    return duration;
  }

  public void setCamera(float zoom, float x, float y) {
    cameraZoom = zoom;
    cameraX = x;
    cameraY = y;

  }

  public void setAudio(AudioSpec audio) {
    audioSegment = audio;
  }

  public AudioSpec getAudio() {
    return audioSegment;
  }

  public void addImage(ImageSpec image) {
    images.add(image);
  }

  public List getImages() {
    return images;
  }

  public int addAnimationSpec(ImageAnimationSpec animation) {
    // The id is the list index, so it stays valid only while animations are appended and never
    // removed.
    int id = animations.size();
    animations.add(animation);
    return id;
  }

  public ImageAnimationSpec getAnimation(int id) {
    return (ImageAnimationSpec)animations.get(id);
  }

  public Set getCustomArtifactUris() {
    Set ret = new HashSet();
    if (audioSegment != null) {
      String audioUri = audioSegment.resourceUri;
      // URIs with two or more dots are left out; a null URI makes hasMultipleDots throw.
      if (!UriUtils.hasMultipleDots(audioUri)) {
        ret.add(audioUri);
      }
    }

    Iterator iter = images.iterator();
    while (iter.hasNext()) {
      ImageSpec image = (ImageSpec)iter.next();
      String imageUri = image.getResourceUri();
      if (!UriUtils.hasMultipleDots(imageUri)) {
        ret.add(imageUri);
      }
    }

    return ret;
  }

  /**
   * Duration, camera and animations are kept.
   */
  public void clear() {
    audioSegment = null;
    images.clear();
  }
}
