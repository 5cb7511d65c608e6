/*
 * Describes the head image for one Pose together with its connection point, two more point pairs
 * named mc and ic, and its natural width, and writes them as an empty head-pose element. Uri and
 * aspect ratio come from UriElement, so aspect-ratio is left out when 0 while every point value is
 * always written. Only the mc pair can be changed after construction.
 */
package com.ixneren.vc.android.common.actor;

public class HeadPose extends UriElement {

	Pose pose;
	float hconX, hconY;
	float mcX, mcY;
	float icX, icY;
	float naturalWidth;

	public HeadPose(Pose pose, String uri, float aspectRatio, float hconX,
			float hconY, float mcX, float mcY, float icX, float icY,
			float naturalWidth) {
		super(uri, aspectRatio);
		this.pose = pose;
		this.hconX = hconX;
		this.hconY = hconY;
		this.mcX = mcX;
		this.mcY = mcY;
		this.icX = icX;
		this.icY = icY;
		this.naturalWidth = naturalWidth;
	}

	public void appendXml(StringBuilder sb) {
		XmlUtil.openTag("head-pose", sb);

		XmlUtil.appendIntAttribute("pose", pose.value, sb);
		// Puts uri and, when non-zero, aspect-ratio between pose and the point attributes.
		appendUriXml(sb);
		XmlUtil.appendFloatAttribute("hcon-x", hconX, sb);
		XmlUtil.appendFloatAttribute("hcon-y", hconY, sb);
		XmlUtil.appendFloatAttribute("mc-x", mcX, sb);
		XmlUtil.appendFloatAttribute("mc-y", mcY, sb);
		XmlUtil.appendFloatAttribute("ic-x", icX, sb);
		XmlUtil.appendFloatAttribute("ic-y", icY, sb);
		XmlUtil.appendFloatAttribute("natural-width", naturalWidth, sb);

		XmlUtil.closeEmptyTag(sb);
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

	public void setMcX(float mcX) {
		this.mcX = mcX;
	}
	
	public float getMcX() {
		return mcX;
	}
	
	public void setMcY(float mcY) {
		this.mcY = mcY;
	}
	
	public float getMcY() {
		return mcY;
	}
	
	public float getIcX() {
		return icX;
	}
	
	public float getIcY() {
		return icY;
	}

}
