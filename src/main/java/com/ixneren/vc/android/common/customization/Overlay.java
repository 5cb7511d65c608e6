package com.ixneren.vc.android.common.customization;

import java.util.ArrayList;

public class Overlay {
	private String name;
	private float rotation;
	private float x;
	private float y;
	private boolean visible = false;
	
	private float scaleX;
	private float scaleY;
	
	private ArrayList effects = null;
	
	/**
	 * The effect list is copied, but the Move objects in it are shared between both overlays.
	 */
	public Overlay(Overlay other) {
		name = other.name;
		rotation = other.rotation;
		x = other.x;
		y = other.y;
		visible = other.visible;
		
		scaleX = other.scaleX;
		scaleY = other.scaleY;
		
		if (other.effects != null) {
			effects = new ArrayList(other.effects);
		}
	}
	
	public Overlay(String name) {
		this.name = name;
		// The constructor starts rotation at -1, centres the overlay and sets half scale; it is
		// hidden until setVisible(true).
		rotation = -1;
		x = 0.5f;
		y = 0.5f;
		
		scaleX = 0.5f;
		scaleY = 0.5f;
	}
	
	public float getRotation() {
		return rotation;
	}
	
	public void setRotation(float r) {
		rotation = r;
	}
	
	public float getX() {
		return x;
	}
	
	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void setScale(float x, float y) {
		this.scaleX = x;
		this.scaleY = y;
	}
	
	public float getY() {
		return y;
	}

	public float getScaleX() {
		return scaleX;
	}
	
	public float getScaleY() {
		return scaleY;
	}
	
	
	public String getName() {
		return name;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public void setVisible(boolean v) {
		visible = v;
	}
	
	public void addEffect(Move m) {
		if (effects == null) {
			effects = new ArrayList();
		}
		effects.add(m);
	}
	
	public ArrayList getEffects() {
		// Null until addEffect is first called; returns the live list.
		return effects;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Overlay) {
			Overlay other = (Overlay) obj;
            // As in Track.equals, names are compared by value and effects are not compared.
            return java.util.Objects.equals(name, other.name) &&
            x == other.x &&
            y == other.y &&
            rotation == other.rotation &&
            visible == other.visible &&
            scaleX == other.scaleX &&
            scaleY == other.scaleY;
		} 
		return false;
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(name);
	}
}
