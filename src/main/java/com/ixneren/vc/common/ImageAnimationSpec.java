/*
 * Key-frame animation for one image: addKeyFrame appends frames holding a time, an offset and a
 * rotation, and MovieRenderer interpolates between neighbouring frames in list order. Frames must
 * be added in ascending time, because the renderer stops at the first frame whose time is not
 * before the current scene time.
 */
package com.ixneren.vc.common;

import java.util.ArrayList;
import java.util.List;

public class ImageAnimationSpec {
  /**
   * Rotation pivot as a fraction of scene width and height; the renderer makes it relative to the
   * image's own position.
   */
  float rotateCenterX = 0;
  float rotateCenterY = 0;
  
  static class KeyFrameSpec {
    int time = 0;
    float x = 0;
    float y = 0;
    float rotation = 0f;
    
    public KeyFrameSpec() {
      
    }
    
    public KeyFrameSpec(int time, float x, float y, float rotation) {
      super();
      this.time = time;
      this.x = x;
      this.y = y;
      this.rotation = rotation;
    }
  }
  
  List slots = new ArrayList();
  
  public void setRotateCenter(float x, float y) {
    rotateCenterX = x;
    rotateCenterY = y;
  }
  
  public void addKeyFrame(int timeMillis, float x, float y, float rotation) {
    KeyFrameSpec keyFrame = new KeyFrameSpec(timeMillis, x, y, rotation);
    slots.add(keyFrame);
  }
  
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    for (ImageAnimationSpec.KeyFrameSpec kf: (List<KeyFrameSpec>)slots) {
      builder.append("[").append(kf.time).append(",")
        .append(kf.x).append(",")
        .append(kf.y).append(",")
        .append(kf.rotation).append("]");
    }
    
    return builder.toString();
  }
  
}
