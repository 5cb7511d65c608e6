/*
 * Holds one actor's state within a scene: name, scale, horizontal position and width, a sticky
 * edited flag, talking state, cust-id, mouth shape, and lazily created lists of effects, head
 * things and body poses. Scene re-spaces only the tracks whose edited flag is still false, and it
 * looks tracks up by name or by cust-id. The setters that take an edited argument can only turn
 * the flag on.
 */
package com.ixneren.vc.android.common.customization;

import com.ixneren.vc.android.common.actor.MouthShape;

import java.util.ArrayList;

public class Track {
    private String name;
    private float scale;
    private float position;
    private float width;
    /**
     * Once true it stays true: only setScale and setPositionAndWidth change it, and both OR in
     * their argument.
     */
    private boolean edited = false;

    private boolean talking = false;
    
    private String custId = null;

    private ArrayList effects = null;
    private ArrayList headThings = null;
    private ArrayList bodyPoses = null;
    private MouthShape mouthShape = null;
    
    /**
     * Copy constructor. The effect, head thing and body pose lists get new ArrayLists, so adding to one
     * track does not change the other, but the elements themselves are shared.
     */
    public Track(Track other) {
        name = other.name;
        scale = other.scale;
        position = other.position;
        width = other.width;
        edited = other.edited;
        talking = other.talking;
        custId = other.custId;
        mouthShape = other.mouthShape;
        if (other.effects != null) {
        	effects = new ArrayList(other.effects);
        }

        if (other.headThings != null) {
        	headThings = new ArrayList(other.headThings);
        }
        
        if (other.bodyPoses != null) {
        	bodyPoses = new ArrayList(other.bodyPoses);
        }
    }
    
    /**
     * A width of -1 marks it as unset; Scene.spaceTracksEvenly keeps whatever width the track
     * already has.
     */
    public Track(String name) {
        this.name = name;
        scale = 1.0f; 
        position = 0.5f;
        width = -1f; // uninitialized
    }

    public float getScale() {
        return scale;
    }

    /**
     * setScale(2f, false) keeps an edited track edited and leaves an unedited one unedited, so
     * spaceTracksEvenly may still move it.
     */
    public void setScale(float s, boolean edited) {
        scale = s;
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

    /**
     * Package-private; Scene.renameTrack uses it to rename every matching track.
     */
    void setName(String name) {
    	this.name = name;
    }
    
    public boolean isTalking() {
        return talking;
    }

    public void setTalking(boolean talking) {
        this.talking = talking;
    }

    public void setCustId(String custId) {
    	this.custId = custId;
    }
    
    public String getCustId() {
    	return custId;
    }
    
    /**
     * Like the head thing list, the effect list is null until its first add, so getEffects can
     * return null.
     */
    public void addEffect(Move m) {
    	if (effects == null) {
    		effects = new ArrayList();
    	}
    	effects.add(m);
    }
    
    public ArrayList getEffects() {
    	return effects;
	}

    public void addHeadThing(HeadThing headThing) {
    	if (headThings == null) {
    		headThings = new ArrayList();
    	}
    	headThings.add(headThing);
    }

    public boolean hasHeadThings() {
    	// True once any head thing has been added, since the list is created lazily and never removed.
    	return headThings != null;
    }
    
    public ArrayList getHeadThings() {
    	return headThings;
    }
    
    public ArrayList getBodyPoses() {
    	return bodyPoses;
    }
    
    /**
     * True for any list set through setBodyPoses, even an empty one. setBodyPoses stores the list
     * as given.
     */
    public boolean hasBodyPoses() {
    	return bodyPoses != null;
    }
    
    void setBodyPoses(ArrayList poses) {
    	bodyPoses = poses;
    }
    
    public MouthShape getMouthShape() {
    	return mouthShape;
    }
    
    public void setMouthShape(MouthShape shape) {
    	mouthShape = shape;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Track) {
            Track other = (Track) o;
            // Names are compared by value. Talking state, cust-id, mouth shape and lists are ignored.
            // hashCode is not overridden.
            return java.util.Objects.equals(name, other.name) &&
            position == other.position &&
            width == other.width &&
            scale == other.scale &&
            edited == other.edited;
        } 
        return false;
    }
}
