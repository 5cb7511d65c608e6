/*
 * Describes one Pose of a head thing with optional back and front image uris, an aspect ratio, two
 * connection points named con and hcon, and a natural width, and writes them as an empty
 * head-thing-pose element. It keeps its own fields instead of extending UriElement because it
 * carries two uris. Attributes for a null uri or a zero aspect ratio are left out; the point
 * values and natural width are always written.
 */
package com.ixneren.vc.android.common.actor;

public class HeadThingPose {

	Pose pose;
	String backUri;
	String frontUri;
	float aspectRatio;
	float conX, conY;
	float hconX, hconY;
	float naturalWidth;

	public HeadThingPose(Pose pose, String backUri, String frontUri,
			float aspectRatio, float conX, float conY, float hconX, float hconY, float naturalWidth) {
		this.pose = pose;
		this.backUri = backUri;
		this.frontUri = frontUri;
		this.aspectRatio = aspectRatio;
		this.conX = conX;
		this.conY = conY;
		this.hconX = hconX;
		this.hconY = hconY;
		this.naturalWidth = naturalWidth;
	}

	public void appendXml(StringBuilder sb) {
		XmlUtil.openTag("head-thing-pose", sb);

		XmlUtil.appendIntAttribute("pose", pose.value, sb);
		// Each layer may be absent, so each uri is written only when set.
		if (backUri != null) {
			XmlUtil.appendAttribute("back-uri", backUri, sb);
		}
		if (frontUri != null) {
			XmlUtil.appendAttribute("front-uri", frontUri, sb);
		}
		// Zero means no ratio; 1.5 writes aspect-ratio="1.5" while 0 writes nothing.
		if (aspectRatio != 0f) {
			XmlUtil.appendFloatAttribute("aspect-ratio", aspectRatio, sb);
		}
		XmlUtil.appendFloatAttribute("con-x", conX, sb);
		XmlUtil.appendFloatAttribute("con-y", conY, sb);
		XmlUtil.appendFloatAttribute("hcon-x", hconX, sb);
		XmlUtil.appendFloatAttribute("hcon-y", hconY, sb);
		XmlUtil.appendFloatAttribute("natural-width", naturalWidth, sb);
		XmlUtil.closeEmptyTag(sb);
	}

	public float getConX() {
		return conX;
	}

	public float getConY() {
		return conY;
	}

	public float getHconX() {
		return hconX;
	}

	public float getHconY() {
		return hconY;
	}

	public float getNaturalWidth() {
		return naturalWidth;
	}

	public String getBackUri() {
		return backUri;
	}

	public String getFrontUri() {
		return frontUri;
	}

	public float getAspectRatio() {
		return aspectRatio;
	}

}
