/*
 * Pairs one Pose with the uri of its body image and writes them as an empty body-pose element, the
 * pose given by its numeric value.
 */
package com.ixneren.vc.android.common.actor;

public class BodyPose {

	Pose pose;
	String uri;


	public BodyPose(Pose pose, String uri) {
		this.pose = pose;
		this.uri = uri;
	}

	public void appendXml(StringBuilder sb) {
		XmlUtil.openTag("body-pose", sb);

		XmlUtil.appendIntAttribute("pose", pose.value, sb);
		XmlUtil.appendAttribute("uri", uri, sb);
		XmlUtil.closeEmptyTag(sb);
	}


	public String getUri() {
		return uri;
	}
}
