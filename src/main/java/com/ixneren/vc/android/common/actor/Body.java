/*
 * Holds a body image set: aspect ratio, head connection point, natural width and one BodyPose per
 * Pose. It writes them as a body element with nested body-pose children. Poses are keyed by their
 * Pose, so adding a second pose with the same key replaces the first, and the child order follows
 * HashMap iteration rather than the order of addPose calls.
 */
package com.ixneren.vc.android.common.actor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Body {

	String id;
	Permission permission;
	int version;
	float aspectRatio;
	float hconX;
	float hconY;
	float naturalWidth;
	
	/**
	 * Raw map from Pose to BodyPose; getPose returns null for a pose never added.
	 */
	private Map poses = new HashMap();

	public Body(String id, int version, Permission permission, float aspectRatio,
			float naturalWidth, float hconX, float hconY) {
		this.id = id;
		this.version = version;
		this.permission = permission;
		this.aspectRatio = aspectRatio;
		this.hconX = hconX;
		this.hconY = hconY;
		this.naturalWidth = naturalWidth;
	}

	public void appendXml(StringBuilder sb) {
		XmlUtil.openTag("body", sb);
		XmlUtil.appendAttribute("id", id, sb);
		if (version > 0) {
			XmlUtil.appendIntAttribute("version", version, sb);
		}

		permission.writeXml(sb);
		XmlUtil.appendFloatAttribute("aspect-ratio", aspectRatio, sb);
		XmlUtil.appendFloatAttribute("hcon-x", hconX, sb);
		XmlUtil.appendFloatAttribute("hcon-y", hconY, sb);
		XmlUtil.appendFloatAttribute("natural-width", naturalWidth, sb);
		// Closes the start tag with '>' instead of '/>' because pose children follow, even when
		// there are none.
		XmlUtil.closeOpenTag(sb);

		Iterator connectIter = poses.values().iterator();
		while (connectIter.hasNext()) {
			BodyPose bp = (BodyPose) connectIter.next();
			bp.appendXml(sb);
		}
		XmlUtil.closeTag("body", sb);
	}

	public String getId() {
		return id;
	}

	public void addPose(BodyPose bodyPose) {
		// Reads the pose field of BodyPose directly as the key; an equal key overwrites the
		// earlier entry.
		poses.put(bodyPose.pose, bodyPose);
	}
	
	public BodyPose getPose(Pose pose) {
		return (BodyPose) poses.get(pose);
	}
	
	/**
	 * Returns the map's live values view, so poses added later appear in it.
	 */
	public Collection getPoses() {
		return poses.values();
	}
	
	public float getAspectRatio() {
		return aspectRatio;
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

}
