/*
 * Holds one actor's fixed identity, permission and name together with the ids of its head and
 * body, and writes them as one self-closing actor element through XmlUtil. The head id, body id,
 * uri and the three float factors can be changed after construction through setters. The factors
 * start at 1 and are written only when they differ from 1, so an actor with default factors
 * produces only its required attributes.
 */
package com.ixneren.vc.android.common.actor;

/**
 * Represents an actor input element: a name with the ids of its head and
 * body, an optional uri and optional body/head connection factors.
 */
public class Actor {

	String id;
	Permission permission;

	/**
	 * Written only when positive; zero or a negative version leaves the version attribute out.
	 */
	int version;

	String name;
	String headId;
	String bodyId;
    String uri = null;
    //Body height ratio.
    float bodyHeightRatio = 1f;
    /**
     * Head connection factors; like bodyHeightRatio they start at 1 and are left out of the XML
     * while they stay at 1.
     */
    float hconX = 1f;
    float hconY = 1f;

	public Actor(String id, int version, Permission permission, String name,
			String bodyId, String headId) {
		this.id = id;
		this.version = version;
		this.permission = permission;
		this.name = name;
		this.bodyId = bodyId;
		this.headId = headId;
	}

	/**
	 * Appends the attributes in a fixed order: id, optional version, the permission's own
	 * attributes, escaped name, head-id and body-id, then the optional uri and factors. Only the
	 * name is escaped; ids and uri go in as they are. Example: version 0 and a ratio of 0.8 write
	 * no version attribute but write bhf="0.8".
	 */
	public void appendXml(StringBuilder sb) {
		XmlUtil.openTag("actor", sb);
		XmlUtil.appendAttribute("id", id, sb);
		if (version > 0) {
			XmlUtil.appendIntAttribute("version", version, sb);
		}
		// The permission writes into the still-open tag, so this call must come before
		// closeEmptyTag.
		permission.writeXml(sb);
		XmlUtil.appendAttribute("name", XmlUtil.escapeXml(name), sb);
		XmlUtil.appendAttribute("head-id", headId, sb);
		XmlUtil.appendAttribute("body-id", bodyId, sb);
        if (uri != null) {
            XmlUtil.appendAttribute("uri", uri, sb);
        }
        if (bodyHeightRatio != 1f) {
            XmlUtil.appendFloatAttribute("bhf", bodyHeightRatio, sb);
        }
        if (hconX != 1f) {
            XmlUtil.appendFloatAttribute("hcon-x", hconX, sb);
        }
        if (hconY != 1f) {
            XmlUtil.appendFloatAttribute("hcon-y", hconY, sb);
        }
        XmlUtil.closeEmptyTag(sb);
	}

	public String getId() {
		return id;
	}

    public String getHeadId() {
        return headId;
    }

    public void setHeadId(String headId) {
        this.headId = headId;
    }

    public String getBodyId() {
        return bodyId;
    }

    public void setBodyId(String bodyId) {
        this.bodyId = bodyId;
    }

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setBodyHeightRatio(float bodyHeightRatio) {
        this.bodyHeightRatio = bodyHeightRatio;
    }

    public float getBodyHeightRatio() {
        return bodyHeightRatio;
    }

    public void setHconX(float hconX) {
        this.hconX = hconX;
    }

    public float getHconX() {
        return hconX;
    }

    public void setHconY(float hconY) {
        this.hconY = hconY;
    }

    public float getHconY() {
        return hconY;
    }
}
