/*
 * Top-level movie description: an ordered list of SceneSpec objects plus a name and a template id,
 * saved to and loaded from JSON with Gson. MovieRenderer reads scenes directly, so scene order is
 * playback order.
 */
package com.ixneren.vc.common;

import com.google.gson.Gson;
import com.ixneren.common.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MovieSpec {
  String templateId;
  String name;
  List scenes = new ArrayList();

  MovieSpec() {
  }

  public MovieSpec(String name, String templateId) {
    this.name = name;
    this.templateId = templateId;
  }

  public void addScene(SceneSpec scene) {
    scenes.add(scene);
  }
  
  public List getScenes() {
    return scenes;
  }
  
  /**
   * Union of each scene's custom URIs; duplicates across scenes collapse in the set.
   */
  public Set getCustomArtifactUris() {
    Set ret = new HashSet();
    for (SceneSpec scene: (List<SceneSpec>)scenes) {
      ret.addAll(scene.getCustomArtifactUris());
    }
    
    return ret;
  }
  
  /**
   * Removes only the scenes; name and template id stay.
   */
  public void clear() {
    scenes.clear();
  }
  
  /**
   * The writer is closed even if write throws.
   */
  public void toFile(String path) throws IOException {
    // Serializes every non-transient field, including the scenes with their images and animations.
    String json = new Gson().toJson(this);

    File destination = new File(path);
    FileWriter writer = new FileWriter(destination);
    try {
      writer.write(json);
    } finally {
      writer.close();
    }
  }

  public static MovieSpec fromFile(String path) throws IOException {
    String json = FileUtils.readFileToString(path);
    Gson gson = new Gson();
    return gson.fromJson(json, MovieSpec.class);
  }
}
