/*
 * Holds one mouth resource: its id, version, permission, scalar attributes and a map of MouthPose
 * images keyed by MouthShape. ResourceXmlHandler builds it from a mouth element, then passes each
 * nested mouth-pose to addPose. writeXml writes the same structure back, so a mouth round-trips
 * through the resource XML. getSortedPoses gives a fixed-order view of the map.
 */
package com.ixneren.vc.android.common.actor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Mouth {
	// Order in which poses are listed by getSortedPoses
	public static final MouthShape[] poseOrder = new MouthShape[]{MouthShape.A, MouthShape.AAA, MouthShape.AAAH, MouthShape.E, MouthShape.O, MouthShape.SMILE_LARGE, MouthShape.FLAT};

	String id;
	int version;
	Permission permission;
	float aspectRatio;
	float bhf;
	float cx;
	float cy;
	/**
	 * Keyed by MouthShape, so there is at most one pose per shape.
	 */
	private Map poses = new HashMap();
	private ArrayList sortedPoses = null;
	
	public Mouth(String id, int version, Permission permission, float aspectRatio, float bhf, float cx, float cy) {
		this.id = id;
		this.version = version;
		this.permission = permission;
		this.aspectRatio = aspectRatio;
		this.bhf = bhf;
		this.cx = cx;
		this.cy = cy;
	}

	public void writeXml(StringBuilder sb) {
		XmlUtil.openTag("mouth", sb);
		XmlUtil.appendAttribute("id", id, sb);
		
		// Version 0 is left out; the reader defaults a missing version to 0, so the value survives
		// a round trip.
		if (this.version != 0) {
			XmlUtil.appendIntAttribute("version", this.version, sb);
		}
		
		permission.writeXml(sb);
		XmlUtil.appendFloatAttribute("aspect-ratio", this.aspectRatio, sb);
		XmlUtil.appendFloatAttribute("bhf", this.bhf, sb);
		XmlUtil.appendFloatAttribute("cx", this.cx, sb);
		XmlUtil.appendFloatAttribute("cy", this.cy, sb);
		XmlUtil.closeOpenTag(sb);
		
		// HashMap iteration order, so pose elements come out in no fixed order.
		for (Iterator iterator = poses.values().iterator(); iterator.hasNext();) {
			MouthPose pose = (MouthPose) iterator.next();
			pose.writeXml(sb);
		}
		
		XmlUtil.closeTag("mouth", sb);
	}

	/**
	 * A second pose with the same shape replaces the first.
	 */
	public void addPose(MouthPose mouthPose) {
		poses.put(mouthPose.pose, mouthPose);		
	}

	public MouthPose getPose(MouthShape pose) {
		return (MouthPose) poses.get(pose);
	}
	
	public String getId() {
		return id;
	}
	
	public Permission getPermission() {
		return permission;
	}
	
	public float getCx() {
		return cx;
	}
	
	public float getCy() {
		return cy;
	}
	
	public float getAspectRatio() {
		return aspectRatio;
	}

	public float getBhf() {
		return bhf;
	}
	
	/**
	 * Built on the first call and then cached, so poses added afterwards are not in the returned
	 * list. Example: with FLAT and A stored, the result is [A, FLAT].
	 */
	public ArrayList getSortedPoses() {
		if (sortedPoses == null) {
			sortedPoses = new ArrayList();
			for (int i=0; i< poseOrder.length; i++) {
				MouthPose pose = (MouthPose) poses.get(poseOrder[i]);
				if (pose != null) {
					sortedPoses.add(pose);
				}
			}
			
			return sortedPoses;
		} else {
			return sortedPoses;
		}	
	}
	
	public Collection getPoses() {
		return poses.values();
	}
}
