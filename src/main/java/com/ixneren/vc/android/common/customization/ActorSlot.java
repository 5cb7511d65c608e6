/*
 * Holds one actor placement from customization data: an id, a cust-id and a bounds rectangle.
 */
package com.ixneren.vc.android.common.customization;

import android.graphics.RectF;

public class ActorSlot {
	String id = null;
	String custId = null;
	/**
	 * Default bounds; CustomizationXmlHandler overwrites each edge only when its attribute is
	 * present.
	 */
	RectF bounds = new RectF(0.4f, 0.5f, 0.6f, 1.0f);
	
	public ActorSlot(String id, String custId) {
		super();
		this.id = id;
		this.custId = custId;
	}
	
	public String getId() {
		return id;
	}
	
	public String getCustId() {
		return custId;
	}

	public RectF getBounds() {
		return bounds;
	}

}
