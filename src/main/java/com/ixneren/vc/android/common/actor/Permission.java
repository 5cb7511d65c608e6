/*
 * Three access levels for a resource, stored in XML as an optional pr attribute: absent means
 * MODIFY_AND_DELETE, d means MAY_DELETE, r means READ_ONLY.
 */
package com.ixneren.vc.android.common.actor;

import org.xml.sax.Attributes;

public enum Permission {
	MODIFY_AND_DELETE,
	
	MAY_DELETE,
	
	READ_ONLY;
	
	private String toXmlCode() {
		String xmlCode = null;
		switch (this) {
		case MAY_DELETE:
			xmlCode = "d";
			break;
		case READ_ONLY:
			xmlCode = "r";
			break;
		default:
			break;
		}
		
		return xmlCode;
	}
	
	/**
	 * Null or any unrecognised code reads as MODIFY_AND_DELETE, the level that writeXml leaves
	 * out.
	 */
	private static Permission fromXmlCode(String xmlCode) {
		if (xmlCode == null) {
			return MODIFY_AND_DELETE;
		}
		
		if (xmlCode.equals("d")) {
			return MAY_DELETE;
		}
		
		if (xmlCode.equals("r")) {
			return READ_ONLY;
		}
		
		return MODIFY_AND_DELETE;
	}
	
	/**
	 * Only MODIFY_AND_DELETE allows changes; isBase is its exact negation.
	 */
	public boolean isModifiable() {
		return this == MODIFY_AND_DELETE;
	}
	
	/**
	 * Base items came with a content pack (they carry a pr code); items the user made do not.
	 */
	public boolean isBase() {
		return this != MODIFY_AND_DELETE;
	}
	
	public void writeXml(StringBuilder sb) {
		if (this != MODIFY_AND_DELETE) {
			XmlUtil.appendAttribute("pr", toXmlCode(), sb);
		}
	}
	
	public static Permission fromAttributes(Attributes attributes) {
		String prStr = XmlUtil.getStringAttributeOrDefault(attributes, "pr", null);
		return Permission.fromXmlCode(prStr);
	}
}
