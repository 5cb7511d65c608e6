/*
 * Holds one named overlay's placement in a scene: its width, its x and y position, a separate
 * centre point, whether it is drawn in front, and an optional list of Move effects.
 * Scene.copyOverlays uses the copy constructor. Each copied scene therefore gets its own overlay
 * objects and effect lists, while the Move elements in those lists stay shared.
 */
package com.ixneren.vc.android.common.customization;

import java.util.ArrayList;

public class Overlay {
	private String name;
	private float width;
	private float x;
	private float y;
	private boolean front = false;
	
	private float centerX;
	private float centerY;
	
	private ArrayList effects = null;
	
	/**
	 * Copies every field. When the source has an effect list, the copy gets a new ArrayList, so
	 * adding an effect to the copy leaves the source's list unchanged.
	 */
	public Overlay(Overlay other) {
		name = other.name;
		width = other.width;
		x = other.x;
		y = other.y;
		front = other.front;
		
		centerX = other.centerX;
		centerY = other.centerY;
		
		if (other.effects != null) {
			effects = new ArrayList(other.effects);
		}
	}
	
	public Overlay(String name) {
		this.name = name;
		// The constructor starts width at -1, centres the overlay and its turning centre; it is
		// drawn behind the actors until setFront(true).
		width = -1;
		x = 0.5f;
		y = 0.5f;
		
		centerX = 0.5f;
		centerY = 0.5f;
	}
	
	public float getWidth() {
		return width;
	}
	
	public void setWidth(float w) {
		width = w;
	}
	
	public float getX() {
		return x;
	}
	
	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void setCenter(float x, float y) {
		this.centerX = x;
		this.centerY = y;
	}
	
	public float getY() {
		return y;
	}

	public float getCenterX() {
		return centerX;
	}
	
	public float getCenterY() {
		return centerY;
	}
	
	
	public String getName() {
		return name;
	}
	
	public boolean isFront() {
		return front;
	}
	
	public void setFront(boolean f) {
		front = f;
	}
	
	/**
	 * The effect list is created on the first add, so getEffects returns null until then.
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
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Overlay) {
			Overlay other = (Overlay) obj;
            // As in Track.equals, names are compared by value and effects are not compared.
            return java.util.Objects.equals(name, other.name) &&
            x == other.x &&
            y == other.y &&
            width == other.width &&
            front == other.front &&
            centerX == other.centerX &&
            centerY == other.centerY;
		} 
		return false;
	}

	/**
	 * Hashing on the name alone agrees with equals, because overlays that are equal always have
	 * equal names.
	 */
	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(name);
	}
}
