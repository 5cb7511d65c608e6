/*
 * Mouth image for one MouthShape; writeXml emits a self-closing mouth-pose element with the
 * shape's numeric code and the inherited URI attributes.
 */
package com.ixneren.vc.android.common.actor;

public class MouthPose extends UriElement {
	MouthShape pose;
	
	public MouthPose(MouthShape pose, String uri) {
		super(uri, 0.0f);
		this.pose = pose;
	}
	
	public void writeXml(StringBuilder sb) {
		XmlUtil.openTag("mouth-pose", sb);
		XmlUtil.appendIntAttribute("pose", pose.getValue(), sb);
		appendUriXml(sb);
		XmlUtil.closeEmptyTag(sb);
	}
}
