/*
 * Holds a head image set: permission, ids of its mouth and eyes, an optional model string and talk
 * type, and one HeadPose per Pose. It writes them as a head element with nested head-pose
 * children. Head poses are looked up by the body Pose they match, and a second pose with the same
 * key replaces the first. Optional attributes are left out when null, and ip is written only for a
 * primary head.
 */
package com.ixneren.vc.android.common.actor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Head {

	private Map headPoses = new HashMap();
	String id;
	Permission permission;
	int version;
	private boolean primary;
	String mouthId;
	String eyesId;
	String model = null;
    TalkType talkType = null;

	public Head(String id, int version, Permission permission, boolean primary,
			String mouthId, String eyesId, String model, TalkType talkType) {
		this.id = id;
		this.version = version;
		this.permission = permission;
		this.primary = primary;
		this.mouthId = mouthId;
		this.eyesId = eyesId;
		this.model = model;
        this.talkType = talkType;
	}

	/**
	 * Setting a non-null mouth id makes needsMouthSelection return false for a primary head.
	 */
	public void setMouthId(String mouthId) {
		this.mouthId = mouthId;
	}

	public void addHeadPose(HeadPose headPose) {
		headPoses.put(headPose.pose, headPose);
	}

	/**
	 * Returns null if no head pose was added for that pose.
	 */
	public HeadPose getHeadPose(Pose bodyPose) {
		return (HeadPose) headPoses.get(bodyPose);
	}

	public String getId() {
		return id;
	}

	public boolean isPrimary() {
		return primary;
	}

	/**
	 * A head made from a photo has no mouth until one is picked in the photo.
	 */
	public boolean needsMouthSelection() {
		return primary && mouthId == null;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void appendXml(StringBuilder sb) {
		XmlUtil.openTag("head", sb);
		XmlUtil.appendAttribute("id", id, sb);
		if (version > 0) {
			XmlUtil.appendIntAttribute("version", version, sb);
		}
		if (primary) {
			// primary is true here, so ip is always "1"; a non-primary head is expressed by
			// leaving the attribute out.
			XmlUtil.appendBooleanAttribute("ip", primary, sb);
		}
		if (model != null) {
			XmlUtil.appendAttribute("mmdl", model, sb);
		}
		permission.writeXml(sb);
		if (mouthId != null) {
			XmlUtil.appendAttribute("mouth-id", mouthId, sb);
		}
		if (eyesId != null) {
			XmlUtil.appendAttribute("eyes-id", eyesId, sb);
		}
		// Null and NORMAL both leave ttyp out, so they are written the same way; any other type is
		// written as its number, e.g. BUNNY as 3.
		if (talkType != null && talkType != TalkType.NORMAL) {
			XmlUtil.appendIntAttribute("ttyp", talkType.getValue(), sb);
		}
		XmlUtil.closeOpenTag(sb);

		Iterator headposeIter = headPoses.values().iterator();
		while (headposeIter.hasNext()) {
			HeadPose hdp = (HeadPose) headposeIter.next();
			hdp.appendXml(sb);
		}
		XmlUtil.closeTag("head", sb);
	}
	
	public Permission getPermission() {
		return permission;
	}

	public String getMouthId() {
		return mouthId;
	}

	public String getEyesId() {
		return eyesId;
	}

	public String getModel() {
		return model;
	}
    public void setTalkType(TalkType talkType) {
        this.talkType = talkType;
    }
	public Collection getHeadPoses() {
		return headPoses.values();
	}

}
