/*
 * Models one scene of a movie: its duration, background, ordered actor tracks, overlays, audio
 * source, silence ranges, choices and zoom target, plus a cached thumbnail and SceneSpec. Many
 * content setters call invalidate, which drops both caches and fires the listener's onChanged so a
 * view can redraw. Track removal and background changes go through spaceTracksEvenly, which lays
 * unedited tracks out across the width. copyFrom rebuilds this scene from another by copying its
 * tracks and overlays into new objects while sharing the choices list.
 */
package com.ixneren.vc.android.common.customization;

import android.graphics.Bitmap;

import com.ixneren.vc.android.common.actor.ResourceDatabase;
import com.ixneren.vc.common.SceneSpec;

import java.util.ArrayList;

public class Scene {
    /**
     * Stays 5000 ms until setSource or setDurationMs sets another value.
     */
    private int durationMs = 5000;

    private String backgroundId = "";
    private String custId;
    /**
     * Starts at -1, so the first setIndex call with an index of 0 or more always builds the label;
     * until then the label is null.
     */
    private int index = -1;
    private String indexLabel;

    private ArrayList tracks = new ArrayList();
    private ArrayList overlays = new ArrayList();

    private String audioUri = null;
    private String soundId = null;

    private ArrayList silenceRanges = null;
    private ArrayList choices = null;

    private String zoomActorId = null;
    private float zoom = 0.0f;

    private boolean selected = false;

    private Bitmap thumbnail = null;

    private MovieListener listener = null;

    private SceneSpec sceneSpec = null;

    /**
     * @param index index of this movie (starting from 0).
     */
    public void setIndex(int index) {
        // The label is one-based and is only rebuilt on a real change. setIndex(2) gives "3", and
        // a second setIndex(2) fires nothing.
        if (this.index != index) {
            this.index = index;
            indexLabel = Integer.toString(index + 1);
            invalidate();
        }
    }

    public String getIndexLabel() {
        return indexLabel;
    }
    
    /**
     * A selection change fires onSelectedChanged and then onChanged, but it does not invalidate,
     * so the thumbnail and SceneSpec stay cached.
     */
    public void setSelected(boolean selected) {
        if (this.selected != selected) {
            this.selected = selected;
            if (listener != null) {
                listener.onSelectedChanged(selected);
                listener.onChanged();
            }
        }
    }

    public void setBackgroundId(String id) {
        backgroundId = id;
        // A background change re-spaces tracks the user has not edited before the thumbnail is
        // invalidated.
        spaceTracksEvenly();
        invalidate();
    }

    public String getBackgroundId() {
        return backgroundId;
    }

    public void setCustId(String id) {
        custId = id;
    }

    public String getCustId() {
        return custId;
    }

    public int getDurationMs() {
        return durationMs;
    }

    public String getAudioUri() {
        return audioUri;
    }
    
    public String getSoundId() {
    	return soundId;
    }
    
    public boolean hasAudio() {
    	return audioUri != null || soundId != null;
    }

    public ArrayList getSilenceRanges() {
        return silenceRanges;
    }

    public ArrayList getChoices() {
        return choices;
    }
    
    public void setSource(int durationMs, String soundId, String audioUri, ArrayList silenceRanges) {
        this.durationMs = durationMs;
        this.soundId = soundId;
        this.audioUri = audioUri;
        // The silence range list is stored as given, while copyFrom makes its own copy.
        this.silenceRanges = silenceRanges;
        invalidate();
    }

    public void setChoices(ArrayList ca) {
        choices = ca;
    }
    
    public boolean hasChoices() {
    	return choices != null && choices.size() > 0;
    }

    /**
     * Unlike setSource, this does not invalidate the thumbnail or the SceneSpec.
     */
    public void setDurationMs(int durationMs) {
        this.durationMs = durationMs;
    }

    public void setZoom(String actorId, float zoom) {
        zoomActorId = actorId;
        this.zoom = zoom;
        invalidate();
    }

    public String getZoomActorId() {
        return zoomActorId;
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * fireTC decides whether onChanged fires; the cached SceneSpec is left as it is.
     */
    public void setThumbnail(Bitmap t, boolean fireTC) {
        thumbnail = t;
        if (fireTC && listener != null) {
            listener.onChanged();
        }
    }

    public void invalidate() {
        thumbnail = null;
        if (listener != null) {
            listener.onChanged();            
        }
        sceneSpec = null;
    }

    public SceneSpec getSceneSpec() {
        return sceneSpec;
    }

    public void setSceneSpec(SceneSpec ss) {
        sceneSpec = ss;
    }

    public void setListener(MovieListener l) {
        listener = l;
    }

    /**
     * Returns the index of the first track whose name equals actorName, or -1 if none does; a null
     * actorName throws.
     */
    public int indexOfTrack(String actorName) {
        for (int i = 0; i < tracks.size(); i++) {
            if (actorName.equals(((Track)tracks.get(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    public boolean hasTrack(String actorName) {
        return indexOfTrack(actorName) >= 0;
    }
    
    
    /**
     * Adding a track neither re-spaces the tracks nor invalidates the caches.
     */
    public void addTrack(Track track) {
        tracks.add(track);
    }
    
    /**
     * Re-spacing runs after the removal, so the remaining unedited tracks spread over the freed
     * slot.
     */
    private void removeTrack(int index) {
        String actorIdToRemove = ((Track) tracks.get(index)).getName();
        tracks.remove(index);
        spaceTracksEvenly();
        invalidate();

        // If the removed track was the zoomed actor, the zoom actor id is cleared too.
        if (actorIdToRemove.equals(zoomActorId)) {
            zoomActorId = null;
        }
    }

    public void removeUnavailableTracks() {
        ResourceDatabase database = ResourceDatabase.getInstance();
        // track can't belong to movie,
        // if it is not in local resourceDatabase.
        for (int i = tracks.size() - 1; i >= 0; i--) {
            Track t = (Track) tracks.get(i);
            if (database.getActor(t.getName()) == null) {
                removeTrack(i);
            }
        }
    }
    
    /**
     * Gives each track one equal slot and puts each unedited track at its slot's middle, keeping
     * its width; edited tracks keep their own position but still take up a slot. With four tracks
     * each slot is 0.25 wide, so the centres are 0.125, 0.375, 0.625 and 0.875.
     */
    private void spaceTracksEvenly() {
        int trackCount = tracks.size();
        if (trackCount == 0) {
            return;
        }
        float segment = 1f / trackCount;
        float pos = segment / 2.0f;
        for (int i = 0; i < trackCount; i++) {
            Track t = (Track) tracks.get(i);
            if (!t.isEdited()) {
                // Passing false leaves the edited flag as it was, so automatic layout never marks
                // a track as edited.
                t.setPositionAndWidth(pos, t.getWidth(), false);
            }
            pos += segment;
        }
    }
    
    public Track findTrack(String custId) {
        for (int i = 0; i < tracks.size(); i++) {
            Track t = (Track) tracks.get(i);
            // Tracks with no cust-id never match. A null custId argument throws.
            if (custId.equals(t.getCustId())) {
                return t;
            }
        }
        
        return null;
    }
    
    public ArrayList getTracks() {
        return tracks;
    }

    public void addOverlay(Overlay o) {
        overlays.add(o);
    }
    
    public ArrayList getOverlays() {
        return overlays;
    }

    /**
     * Index, label, selection and listener are not copied. copyTracks and copyOverlays each
     * invalidate, so the thumbnail and SceneSpec end up cleared.
     */
    public void copyFrom(Scene m) {
        durationMs = m.durationMs;
        backgroundId = m.backgroundId;

        copyTracks(m);
        copyOverlays(m);

        audioUri = m.audioUri;
        soundId = m.soundId;
        
        // copy silence ranges in case they're altered later
        silenceRanges = m.silenceRanges == null ? null : new ArrayList(m.silenceRanges);

        choices = m.choices; // shared, treated as immutable

        zoomActorId = m.zoomActorId;
        zoom = m.zoom;

        custId = m.custId;
    }

    /**
     * Any tracks already here are dropped. Each track from m is rebuilt with Track's copy
     * constructor, so later changes to these tracks leave m's tracks untouched.
     */
    public void copyTracks(Scene m) {
        tracks.clear();
        for (int i = 0; i < m.tracks.size(); i++) {
            tracks.add(new Track((Track)m.tracks.get(i)));
        }
        invalidate();
    }

    public void copyOverlays(Scene m) {
        overlays.clear();
        for (int i = 0; i < m.overlays.size(); i++) {
            overlays.add(new Overlay((Overlay)m.overlays.get(i)));
        }
        invalidate();
    }

    /**
     * Renames every track named oldName, not just the first one. The scene invalidates only if the
     * zoom or some track matched. A null oldName throws.
     */
    public void renameTrack(String oldName, String newName) {
        boolean found = false;
        // A zoom on the old name follows the rename, just as the zoom actor id is cleared in
        // removeTrack.
        if (oldName.equals(zoomActorId)) {
            zoomActorId = newName;
            found = true;
        }
        
        for (Track t : (ArrayList<Track>) tracks) {
            if (t.getName().equals(oldName)) {
                t.setName(newName);
                found = true;
            }
        }
        
        if (found) {
            invalidate();
        }
    }
}
