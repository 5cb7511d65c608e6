/*
 * Names one audio resource by URI; MovieRenderer uses that URI as its audio cache key.
 */
package com.ixneren.vc.common;

public class AudioSpec {
  String resourceUri;
  
  AudioSpec() {
  }
  
  public AudioSpec(String resourceUri) {
    this.resourceUri = resourceUri;
  }

  public String getResourceUri() {
    return resourceUri;
  }

}
