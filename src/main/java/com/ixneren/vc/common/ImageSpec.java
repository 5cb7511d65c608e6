/*
 * Describes one image in a scene: its URI, its width as a fraction of scene width, and the
 * inclusive scene-time window in milliseconds when it shows. It also holds its position as
 * fractions of scene size and an optional animation index into the owning SceneSpec.
 */
package com.ixneren.vc.common;

public class ImageSpec {
  /**
   * -1 means no animation; any other value is passed to SceneSpec.getAnimation.
   */
  int animationId = -1;
  String resourceUri;
  float desiredWidth;
  int startTime, endTime;
  float x, y;
  
  ImageSpec() {
  }
  
  public ImageSpec(String resourceUri, float desiredWidth, int startTime, int endTime) {
    this.resourceUri = resourceUri;
    this.desiredWidth = desiredWidth;
    this.startTime = startTime;
    this.endTime = endTime;
  }
  
  public ImageSpec(String resourceUri, float desiredWidth, int startTime, int endTime, float x, float y) {
    this.resourceUri = resourceUri;
    this.desiredWidth = desiredWidth;
    this.startTime = startTime;
    this.endTime = endTime;
    this.x = x;
    this.y = y;
  }
  
  public void setPosition(float x, float y) {
    this.x = x;
    this.y = y;
  }

  public void setAnimationId(int animationId) {
    this.animationId = animationId;
  }

  public int getAnimationId() {
    return animationId;
  }

  public String getResourceUri() {
    return resourceUri;
  }

  public float getDesiredWidth() {
    return desiredWidth;
  }

}
