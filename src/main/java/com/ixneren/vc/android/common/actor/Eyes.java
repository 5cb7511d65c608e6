/*
 * Holds an eyes image set with aspect ratio, body height ratio and one EyesPose per EyesState, and
 * writes them as an eyes element with nested eyes-pose children. States are the map keys, so a
 * second pose for the same state replaces the first. The default connection point is fixed in code
 * at the centre, 0.5 by 0.5, rather than stored.
 */
package com.ixneren.vc.android.common.actor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Eyes {

	
	private Map eyesPoses = new HashMap();
	
	String id;
	Permission permission;
	int version;
	
	float aspectRatio;
	float bodyHeightRatio;

	
	public Eyes(String id, int version, Permission permission, float aspectRatio, float bodyHeightRatio) {
		this.id = id;
		this.version = version;
		this.permission = permission;
		this.aspectRatio = aspectRatio;
		this.bodyHeightRatio = bodyHeightRatio;
	}
	
	public void appendXml(StringBuilder sb) {
		XmlUtil.openTag("eyes", sb);
		XmlUtil.appendAttribute("id", id, sb);
		// Unlike the other elements in this package, any non-zero version, including a negative
		// one, is written.
		if (version != 0) {
			XmlUtil.appendIntAttribute("version", version, sb);
		}
		permission.writeXml(sb);
		XmlUtil.appendFloatAttribute("aspect-ratio", aspectRatio, sb);
		// bhf is written every time, even when it is 1.
		XmlUtil.appendFloatAttribute("bhf", bodyHeightRatio, sb);

		XmlUtil.closeOpenTag(sb);

		Iterator eyeIter = eyesPoses.values().iterator();
		while (eyeIter.hasNext()) {
			EyesPose ep = (EyesPose) eyeIter.next();
			ep.appendXml(sb);
		}

		XmlUtil.closeTag("eyes", sb);
	}
	
	public void addEyesPose(EyesPose eyesPose) {
		eyesPoses.put(eyesPose.state, eyesPose);
	}
	
	public EyesPose getEyesPose(EyesState state) {
		// Returns null when no pose was added for that state.
		return (EyesPose) eyesPoses.get(state);
	}
	
	public String getId() {
		return id;
	}
	
	public float getDefaultHconX() {
		return 0.5f;
	}

	public float getDefaultHconY() {
		return 0.5f;
	}


	public float getAspectRatio() {
		return aspectRatio;
	}


	public float getBodyHeightRatio() {
		return bodyHeightRatio;
	}

    public Collection getEyesPoses() {
        return eyesPoses.values();
    }
}
