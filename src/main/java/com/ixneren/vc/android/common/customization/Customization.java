/*
 * Collects the customization data parsed from a template's XML: a list of options, the poster URI,
 * the title rectangle, title colors and visibility, and actor slots. CustomizationXmlHandler fills
 * it during parsing through addOption, addActor, setPosterUri and direct field writes, and callers
 * then read it through the getters.
 */
package com.ixneren.vc.android.common.customization;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashSet;

public class Customization {
	ArrayList<CustomizationOption> options = new ArrayList<CustomizationOption>();
	String posterUri;
	/**
	 * Default title rectangle; handlePoster changes this same object edge by edge, and
	 * getTitleRect hands out this instance, not a copy.
	 */
	RectF titleRect = new RectF(0.0625f, 0.05f, 0.9375f, 0.13333334f);
	/**
	 * Default is opaque black in ARGB form; the stroke default below is opaque white.
	 */
	int titleColor = 0xff000000;
	int titleStrokeColor = 0xffffffff;
	boolean titleVisible = true;
	ArrayList<ActorSlot> actors = new ArrayList<ActorSlot>();
	
	public CustomizationOption getOption(int index) {
		return options.get(index);
	}
	
	/**
	 * Builds a new array on each call, so options added later do not show up in an array already
	 * returned.
	 */
	public CustomizationOption[] getOptions() {
		CustomizationOption[] ret = new CustomizationOption[options.size()];
		for (int i=0; i<ret.length; i++) {
			ret[i] = options.get(i);
		}
		
		return ret;
	}

	public CustomizationOption addOption(CustomizationType type,
			String custId, String name, String longName, float width, float height) {
		CustomizationOption option = new CustomizationOption(type, custId, name, longName, width, height);
		options.add(option);
		return option;
	}

	public int getOptionCount() {
		return options.size();
	}
	
	/**
	 * Only BODY and HEAD options count; the set drops repeated cust-ids, and a null cust-id is
	 * kept as a single null entry.
	 */
	public HashSet<String> getBodyAndHeadNames() {
		HashSet<String> ret = new HashSet<String>();
		for (CustomizationOption option : options) {
			if (option.getType() == CustomizationType.BODY || option.getType() == CustomizationType.HEAD) {
				ret.add(option.getCustId());
			}
		}
		return ret;
	}

	public String getPosterUri() {
		return posterUri;
	}
	
	void setPosterUri(String posterUri) {
		this.posterUri = posterUri;
	}

	public RectF getTitleRect() {
		return titleRect;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public int getTitleStrokeColor() {
		return titleStrokeColor;
	}

	public boolean isTitleVisible() {
		return titleVisible;
	}
	
	/**
	 * Returns the backing list itself, so changes the caller makes alter this customization.
	 */
	public ArrayList<ActorSlot> getActors() {
		return actors;
	}

	public void addActor(ActorSlot actor) {
		actors.add(actor);
	}
	
}
