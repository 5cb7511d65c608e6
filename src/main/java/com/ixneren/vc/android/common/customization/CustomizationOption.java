/*
 * Describes one customizable item of a given CustomizationType: its cust-id, short and long names,
 * width and height, plus a set of alternative ids added during parsing.
 */
package com.ixneren.vc.android.common.customization;

import com.ixneren.common.CsvUtils;

import java.util.HashSet;

public class CustomizationOption {
	private CustomizationType type;
	private String custId;
	private String name;
	private String longName;
	/**
	 * Alternative ids; a set, so an id repeated in the XML is kept once.
	 */
	private HashSet<String> ids = new HashSet<String>();
	private float width;
	private float height;
	
	/**
	 * Package-private; outside parsing, options are created through Customization.addOption.
	 */
	CustomizationOption(CustomizationType type, String custId, String name, String longName, float width, float height) {
		this.type = type;
		this.custId = custId;
		this.name = name;
		this.longName = longName;
		this.width = width;
		this.height = height;
	}
		
	public CustomizationType getType() {
		return type;
	}

	public String getName() {
		return name;
	}
	
	public String getLongName() {
		return longName;
	}

	public String getCustId() {
		return custId;
	}
	
	public boolean hasIds() {
		return !ids.isEmpty();
	}
	
	void addId(String alternativeId) {
		ids.add(alternativeId);
	}
	
	/**
	 * Returns an empty string when there are no ids; otherwise the join follows HashSet iteration
	 * order, not the order the ids were added.
	 */
	public String getIdsJoined() {
		if (!hasIds()) {
			return "";
		}
		return CsvUtils.join(ids);
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
