package com.ixneren.vc.android.common.customization;

import com.ixneren.vc.android.common.actor.MouthShape;

import java.util.ArrayList;

public class Track {
    private String name;
    private float volume;
    private float position;
    private float width;
    private boolean edited = false;

    private boolean muted = false;
    
    private String label = null;

    private ArrayList effects = null;
    private ArrayList filters = null;
    private ArrayList linkedItems = null;
    private MouthShape asset = null;
    
    /**
     * Copy constructor. The effect, filter and linked lists get new ArrayLists, so adding to one
     * track does not change the other, but the elements themselves are shared.
     */
    public Track(Track other) {
        name = other.name;
        volume = other.volume;
        position = other.position;
        width = other.width;
        edited = other.edited;
        muted = other.muted;
        label = other.label;
        asset = other.asset;
        if (other.effects != null) {
        	effects = new ArrayList(other.effects);
        }

        if (other.filters != null) {
        	filters = new ArrayList(other.filters);
        }
        
        if (other.linkedItems != null) {
        	linkedItems = new ArrayList(other.linkedItems);
        }
    }
    
    public Track(String name) {
        this.name = name;
        volume = 1.0f; 
        position = 0.5f;
        // A width of -1 means no width has been set yet; spaceTracksEvenly keeps whatever width is
        // there.
        width = -1f; // uninitialized
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float v, boolean edited) {
        volume = v;
        // The edited flag only turns on. A later call with false never clears it, so an evenly
        // spaced move cannot undo a user edit.
        this.edited = this.edited || edited;
    }

    public float getPosition() {
        return position;
    }
    
    public float getWidth() {
        return width;
    }
    
    public void setPositionAndWidth(float p, float w, boolean edited) {
        position = p;
        width = w;
        this.edited = this.edited || edited;
    }

    public boolean isEdited() {
        return edited;
    }
    
    public String getName() {
        return name;
    }

    void setName(String name) {
    	this.name = name;
    }
    
    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setLabel(String label) {
    	this.label = label;
    }
    
    public String getLabel() {
    	return label;
    }
    
    public void addEffect(Move m) {
    	if (effects == null) {
    		effects = new ArrayList();
    	}
    	effects.add(m);
    }
    
    /**
     * Returns null until the first addEffect call. The live list is returned, not a copy.
     */
    public ArrayList getEffects() {
    	return effects;
	}

    public void addFilter(HeadThing f) {
    	if (filters == null) {
    		filters = new ArrayList();
    	}
    	filters.add(f);
    }

    public boolean hasFilters() {
    	// True once any filter has been added, since the list is created lazily and never removed.
    	return filters != null;
    }
    
    public ArrayList getFilters() {
    	return filters;
    }
    
    public ArrayList getLinkedItems() {
    	return linkedItems;
    }
    
    public boolean hasLinkedItems() {
    	return linkedItems != null;
    }
    
    void setLinkedItems(ArrayList linked) {
    	// Stores the caller's list without copying it; later changes made by the caller show
    	// through.
    	linkedItems = linked;
    }
    
    public MouthShape getAsset() {
    	return asset;
    }
    
    public void setAsset(MouthShape a) {
    	asset = a;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Track) {
            Track other = (Track) o;
            // Names are compared by value. Mute state, label, asset and lists are ignored.
            // hashCode is not overridden.
            return java.util.Objects.equals(name, other.name) &&
            position == other.position &&
            width == other.width &&
            volume == other.volume &&
            edited == other.edited;
        } 
        return false;
    }
}
