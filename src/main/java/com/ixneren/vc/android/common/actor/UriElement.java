/*
 * Shares a uri and aspect ratio among element classes and writes them as attributes into a tag the
 * subclass has already opened.
 */
package com.ixneren.vc.android.common.actor;

public class UriElement {
	String uri;
	float aspectRatio;

	public UriElement(String uri, float aspectRatio) {
		this.uri = uri;
		this.aspectRatio = aspectRatio;
	}

	public String getUri() {
		return uri;
	}

	public float getAspectRatio() {
		return aspectRatio;
	}

	public void appendUriXml(StringBuilder sb) {
		XmlUtil.appendAttribute("uri", uri, sb);
		// Zero marks an unset ratio and leaves the attribute out; the uri is always written.
		if (aspectRatio != 0) {
			XmlUtil.appendFloatAttribute("aspect-ratio", aspectRatio, sb);
		}
	}
}
