/*
 * Immutable holder for one head-thing id, written as a head-thing element.
 */
package com.ixneren.vc.android.common.customization;

public class HeadThing {
	private String id;

	public HeadThing(String id) {
		super();
		this.id = id;
	}

	public String getId() {
		return id;
	}
	
}
