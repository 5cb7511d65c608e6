/*
 * Links one EyesState to an image uri and writes it as an empty eyes-pose element; the aspect
 * ratio is fixed at 0, so UriElement leaves it out.
 */
package com.ixneren.vc.android.common.actor;

public class EyesPose extends UriElement {

	EyesState state;


	public EyesPose(EyesState state, String uri) {
		super(uri, 0);
		this.state = state;
	}

	public void appendXml(StringBuilder sb) {
		XmlUtil.openTag("eyes-pose", sb);
		XmlUtil.appendIntAttribute("pose", state.value, sb);
		appendUriXml(sb);
		XmlUtil.closeEmptyTag(sb);
	}
}
