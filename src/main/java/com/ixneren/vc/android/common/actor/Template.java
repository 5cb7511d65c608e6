/*
 * Holds a template's id, name and version and writes them as an empty template element. Unlike the
 * other elements in this package, version is written even when 0, there is no permission, and only
 * the name is escaped.
 */
package com.ixneren.vc.android.common.actor;

public class Template {

	String id;
	int version;
	String name;

	public Template(String id, String name, int version) {
		this.id = id;
		this.name = name;
		this.version = version;
	}

	public void appendXml(StringBuilder sb) {
		XmlUtil.openTag("template", sb);
		XmlUtil.appendAttribute("id", id, sb);
		XmlUtil.appendIntAttribute("version", version, sb);
		XmlUtil.appendAttribute("name", XmlUtil.escapeXml(name), sb);
		XmlUtil.closeEmptyTag(sb);
	}

	public String getName() {
		return name;
	}

	public int getVersion() {
		return version;
	}

	public String getId() {
		return id;
	}

}
