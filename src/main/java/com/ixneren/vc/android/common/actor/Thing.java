/*
 * Describes an item image with id, version, permission, natural width and an optional map from
 * state names to image uris, and writes it as a thing element. The base uri and aspect ratio come
 * from UriElement. With no states it writes one empty tag; with states it writes an open tag
 * holding one state child per entry, in HashMap order.
 */
package com.ixneren.vc.android.common.actor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Thing extends UriElement {

	String id;
	Permission permission;

	int version;
	/**
	 * Stays null until the first putState; hasStates reports exactly that.
	 */
	HashMap states = null;
	float naturalWidth;

	public Thing(String id, int version, Permission permission, String uri,
			float aspectRatio, float naturalWidth) {
		super(uri, aspectRatio);
		this.id = id;
		this.version = version;
		this.permission = permission;
		// A non-positive width falls back to 0.2; passing 0 stores 0.2.
		this.naturalWidth = (naturalWidth > 0f) ? naturalWidth : 0.2f;
	}

	public String getId() {
		return id;
	}
	
	public float getNaturalWidth() {
		return naturalWidth;
	}

	/**
	 * Package-private, so states can be added only from this package; a repeated name replaces its
	 * uri.
	 */
	void putState(String state, String uri) {
		if (states == null) {
			states = new HashMap();
		}
		states.put(state, uri);
	}

	public String getStateUri(String state) {
		// A null state means the base image, so the UriElement uri is returned.
		if (state == null) {
			return getUri();
		} else if (states == null) {
			// An unknown name, or any name while no state exists, yields null.
			return null;
		}
		return (String) states.get(state);
	}

	public Collection<String> getStateUris() {
		if (states == null) {
			// Null rather than an empty collection when no state was added.
			return null;
		}
		return states.values();
	}
	
	public boolean hasStates() {
		return states != null;
	}

	public void appendXml(StringBuilder sb) {
		XmlUtil.openTag("thing", sb);
		XmlUtil.appendAttribute("id", id, sb);
		if (version > 0) {
			XmlUtil.appendIntAttribute("version", version, sb);
		}
		XmlUtil.appendFloatAttribute("natural-width", naturalWidth, sb);
		permission.writeXml(sb);
		appendUriXml(sb);
		if (states != null) {
			XmlUtil.closeOpenTag(sb);
			Set<Map.Entry> entries = states.entrySet();
			for (Map.Entry entry : entries) {
				XmlUtil.openTag("state", sb);
				XmlUtil.appendAttribute("name", (String) (entry.getKey()), sb);
				XmlUtil.appendAttribute("uri", (String) (entry.getValue()), sb);
				XmlUtil.closeEmptyTag(sb);
			}
			XmlUtil.closeTag("thing", sb);
		} else {
			XmlUtil.closeEmptyTag(sb);
		}
	}
}
