/*
 * Keeps a movie's ordered list of scenes and which scene is selected. insertScene seeds a new
 * scene from the first database background or from the scene before it, then renumbers every scene
 * and sets its selected flag. addScene only appends with the next index and does not touch the
 * selection. The other methods scan every scene to total audio URIs and duration, replace
 * backgrounds or track names, invalidate scenes, or find scenes and tracks.
 */
package com.ixneren.vc.android.common.customization;

import com.ixneren.vc.android.common.actor.Background;
import com.ixneren.vc.android.common.actor.ResourceDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class Movie {
	/**
	 * -1 means no scene is selected.
	 */
	private int selectedIndex = -1;
	private final ArrayList<Scene> scenes = new ArrayList<Scene>();
	
	/**
	 * Each scene is copied through Scene.copyFrom into a new Scene object, and the selection is
	 * cleared.
	 */
	void copyFrom(Movie other) {
		scenes.clear();
		selectedIndex = -1;
		for (int i=0; i<other.scenes.size(); i++) {
			Scene otherScene = other.scenes.get(i);
			Scene newScene = new Scene();
			newScene.copyFrom(otherScene);
			
			scenes.add(newScene);
		}
		
	}
	
	public Scene insertScene(MovieListener listener, int index) {
		Scene scene = new Scene();
		scene.setListener(listener);
		// The first scene, or one inserted at position 0, has no predecessor, so it takes the
		// database's first background if there is one.
		if (scenes.isEmpty() || index == 0) {
			Background background = ResourceDatabase.getInstance().getFirstBackground();
			if (background != null) {
				scene.setBackgroundId(background.getId());
			}
		} else {
			// a new scene inherits background, tracks and zoom from the previous one
			Scene previousScene = scenes.get(index - 1);
			scene.setBackgroundId(previousScene.getBackgroundId());
			scene.copyTracks(previousScene);
			
			scene.setZoom(previousScene.getZoomActorId(), previousScene.getZoom());
		}
		
		// An index at or past the end appends. For example, with 3 scenes, index 3 adds a fourth
		// scene copied from scene 2.
		if (index >= scenes.size()) {
			scenes.add(scene);
		} else {
			scenes.add(index, scene);
		}
		// The requested index becomes selected, so updateSceneIndices marks the new scene as
		// selected.
		selectedIndex = index;
		
		// Every scene is renumbered, because an insertion shifts the later scenes by one.
		updateSceneIndices();
		
		return scene;
	}
	
	public Scene addScene() {
		Scene scene = new Scene();
		// The index matches the position only because the scene is appended; selection flags are
		// not updated.
		scene.setIndex(scenes.size());
		scenes.add(scene);
		return scene;
	}
	
	public void clearScenes() {
		scenes.clear();
		selectedIndex = -1;
	}
	
	private void updateSceneIndices() {
		for (int i=0; i<scenes.size(); i++) {
			Scene scene = scenes.get(i);
			scene.setIndex(i);
			scene.setSelected(i == selectedIndex);
		}
	}
	
	public ArrayList<Scene> getScenes() {
		return scenes;
	}
	
	public int getSceneCount() {
		return scenes.size();
	}
	
	public Set<String> getAudioUris() {
		Set<String> ret = new HashSet<String>();
		for (int i=0; i<scenes.size(); i++) {
			String uri = scenes.get(i).getAudioUri();
			if (uri != null) {
				ret.add(uri);
			}
		}
		return ret;
	}
	
	/**
	 * Sum of the scene durations in milliseconds, held in an int.
	 */
	public int getTotalDuration() {
		int duration = 0;
		for (int i=0; i<scenes.size(); i++) {
			duration += scenes.get(i).getDurationMs();
		}
		return duration;
	}
	
	public Scene getScene(int i) {
		return scenes.get(i);
	}

	public void replaceBackground(String oldBackground, String newBackground) {
		for (int i=0; i<scenes.size(); i++) {
			Scene scene = scenes.get(i);
			// oldBackground must not be null; matching scenes also have their thumbnail reset
			// through setThumbnail(null, true).
			if (oldBackground.equals(scene.getBackgroundId())) {
				scene.setBackgroundId(newBackground);
				scene.setThumbnail(null, true);
			}
		}
	}
	
	public void replaceInAllScenes(String oldVoice, String newVoice) {
		for (int i=0; i<scenes.size(); i++) {
			Scene scene = scenes.get(i);
			scene.renameTrack(oldVoice, newVoice);
		}
	}
	
	public void refreshAllScenes() {
		for (Scene scene : scenes) {
			scene.invalidate();
		}
	}
	
	public void refreshScenesUsing(String rootActorId) {
		for (Scene scene : scenes) {
			if (scene.hasTrack(rootActorId)) {
				scene.invalidate();
			}
		}
	}
	
	public void normalizeScenes() {
		for (int i=0; i<scenes.size(); i++) {
			scenes.get(i).removeUnavailableTracks();
		}
	}
	
	/**
	 * Scenes keep their cust-id; custId must not be null.
	 */
	public Scene findSceneByCustId(String custId) {
		for (int i=0; i<scenes.size(); i++) {
			Scene scene = scenes.get(i);
			if (custId.equals(scene.getCustId())) {
				return scene;
			}
		}
		return null;
	}

	/**
	 * Scans scenes in order and returns the first matching track, or null if none matches.
	 */
	public Track findActorById(String id) {
		for (int i=0; i<scenes.size(); i++) {
			Scene scene = scenes.get(i);
			Track track = scene.findTrack(id);
			if (track != null) {
				return track;
			}
		}
		return null;
	}

	/**
	 * Loading finishes by removing tracks that each scene reports as unavailable.
	 */
	public void finishLoading() {
		normalizeScenes();
	}
}
