/*
 * Describes a background image with id, version, permission and a base factor, takes its uri and
 * aspect ratio from UriElement, and writes it as one empty background element.
 */
package com.ixneren.vc.android.common.actor;

public class Background extends UriElement {

	String id;
	Permission permission;
	int version;
	float baseFactor;

	public Background(String id, int version, Permission permission, String uri,
			float aspectRatio, float baseFactor) {
		super(uri, aspectRatio);
		this.id = id;
		this.version = version;
		this.permission = permission;
		// A non-positive factor falls back to 0.9; passing 0 stores 0.9, so base is always
		// positive.
		this.baseFactor = (baseFactor > 0f) ? baseFactor : 0.9f;
	}

	public String getId() {
		return id;
	}
	
	public float getBaseFactor() {
		return baseFactor;
	}
	
	public boolean isEmptyBackground() {
		// Recognised only by its id; a null id throws NullPointerException here.
		return id.equals("background.empty");
	}

	public void appendXml(StringBuilder sb) {
		XmlUtil.openTag("background", sb);
		XmlUtil.appendAttribute("id", id, sb);
		if (version > 0) {
			XmlUtil.appendIntAttribute("version", version, sb);
		}

		// Unlike version, base is written every time.
		XmlUtil.appendFloatAttribute("base", baseFactor, sb);

		permission.writeXml(sb);
		appendUriXml(sb);
		XmlUtil.closeEmptyTag(sb);
	}
}
