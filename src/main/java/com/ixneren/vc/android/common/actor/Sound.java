/*
 * Holds a sound clip with id, version, permission, display name, uri, duration and an optional
 * list of silent channels, and writes them as an empty sound element.
 */
package com.ixneren.vc.android.common.actor;

import java.util.ArrayList;

public class Sound {

	String id;
	Permission permission;
	int version;
	int duration;

	String name;
	String uri;
	/**
	 * Raw list formatted by IntRange.formatList; null means no aud-silent attribute.
	 */
	ArrayList silentChannels = null;

	public Sound(String id, int version, Permission permission, String name,
			String uri, int duration, ArrayList silentChannels) {
		this.id = id;
		this.version = version;
		this.permission = permission;
		this.name = name;
		this.uri = uri;
		this.duration = duration;
		this.silentChannels = silentChannels;
	}

	public void appendXml(StringBuilder sb) {
		XmlUtil.openTag("sound", sb);
		XmlUtil.appendAttribute("id", id, sb);
		if (version > 0) {
			XmlUtil.appendIntAttribute("version", version, sb);
		}
		permission.writeXml(sb);
		// Only the name is escaped; the uri is written as given.
		XmlUtil.appendAttribute("name", XmlUtil.escapeXml(name), sb);
		XmlUtil.appendAttribute("uri", uri, sb);
		// Duration is always written, even when it is 0.
		XmlUtil.appendIntAttribute("duration", duration, sb);
		if (silentChannels != null) {
			StringBuilder sSilent = com.ixneren.common.IntRange.formatList(silentChannels);
			// When formatting gives an empty string the attribute is left out too, so aud-silent
			// is never written empty.
			if (sSilent.length() > 0) {
				XmlUtil.appendAttribute("aud-silent", sSilent.toString(), sb);
			}
		}
		XmlUtil.closeEmptyTag(sb);

	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUri() {
		return uri;
	}

	public int getDuration() {
		return duration;
	}

	public ArrayList getSilentChannels() {
		return silentChannels;
	}
}
