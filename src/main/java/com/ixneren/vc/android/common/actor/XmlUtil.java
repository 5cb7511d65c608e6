/*
 * Builds XML text by appending to a StringBuilder and reads typed attributes from SAX Attributes.
 * Writing goes openTag, any append*Attribute calls, then either closeEmptyTag for a leaf or
 * closeOpenTag, the children and closeTag. Each attribute leaves a trailing space, and values are
 * not escaped unless the caller runs them through escapeXml. The readers return the given default
 * when an attribute is missing, and log and keep it when the text can't be parsed.
 */
package com.ixneren.vc.android.common.actor;

import com.ixneren.common.android.Logger;

import org.xml.sax.Attributes;

public abstract class XmlUtil {

	public static void openTag(String tag, StringBuilder sb) {
		// Leaves the tag open with a trailing space so attributes can follow directly.
		sb.append("<").append(tag).append(" ");
	}

	public static void closeOpenTag(StringBuilder sb) {
		sb.append(">\n");
	}

	public static void closeEmptyTag(StringBuilder sb) {
		sb.append("/>\n");
	}

	public static void closeTag(String tag, StringBuilder sb) {
		sb.append("</").append(tag).append(">\n");
	}

	public static void appendAttribute(String attrName, String attrValue,
			StringBuilder sb) {
		
		// The value is written as given; callers escape text such as names first.
		sb.append(attrName).append("=\"").append(attrValue).append("\" ");
	}

	public static void appendIntAttribute(String attrName, int attrValue,
			StringBuilder sb) {
		appendAttribute(attrName, Integer.toString(attrValue), sb);
	}

	public static void appendLongAttribute(String attrName, long attrValue,
			StringBuilder sb) {
		appendAttribute(attrName, Long.toString(attrValue), sb);
	}

	public static void appendFloatAttribute(String attrName, float attrValue,
			StringBuilder sb) {
		appendAttribute(attrName, Float.toString(attrValue), sb);
	}

	public static void appendBooleanAttribute(String attrName, boolean attrValue,
			StringBuilder sb) {
		// Written as 1 or 0, the same encoding getBooleanAttribute reads.
		appendAttribute(attrName, attrValue ? "1" : "0", sb);
	}

	public static String getStringAttribute(Attributes attributes,
			String name) {
		// Null when the attribute is missing.
		return getStringAttributeOrDefault(attributes, name, null);
	}

	public static String getStringAttributeOrDefault(Attributes attributes,
			String name, String defaultValue) {
		
		String v = attributes.getValue(name);
		return (v == null) ? defaultValue : v;
	}

	public static float getFloatAttribute(Attributes attributes, String name,
			float defaultValue) {
		float ft = defaultValue;

		String v = attributes.getValue(name);
		if (v != null) {
			try {
				// NumberFormatException extends IllegalArgumentException, so the catch below
				// handles unparsable text.
				ft = Float.parseFloat(v);
			} catch (IllegalArgumentException ex) {
				Logger.log("_VC_XmlProperty","Invalid float attribute [" + v + "]");
			}
		}
		return ft;
	}

	public static float getAspectAttribute(Attributes attributes, String name,
			float defaultRatio) {
		float aspectRatio = defaultRatio;

		String v = attributes.getValue(name);
		if (v != null) {
			// Accepts a plain number or width:height; "16:9" gives 16 / 9 ≈ 1.778, while "1.5" is
			// parsed as a float.
			int cpos = v.indexOf(':');
			if (cpos < 0) {
				aspectRatio = getFloatAttribute(attributes, name, defaultRatio);
			} else {
				String sWidth = v.substring(0, cpos);
				String sHeight = v.substring(cpos + 1);
				try {
					float w = Float.parseFloat(sWidth);
					float h = Float.parseFloat(sHeight);

					aspectRatio = w / h;
				} catch (IllegalArgumentException ex) {
					Logger.log("_VC_XmlProperty","Invalid aspect attribute [" + v + "]");
				}
			}
		}
		return aspectRatio;
	}

	public static int getIntAttribute(Attributes attributes, String name,
			int defaultValue) {
		int i = defaultValue;

		String v = attributes.getValue(name);
		if (v != null) {
			try {
				i = Integer.parseInt(v);
			} catch (IllegalArgumentException ex) {
				Logger.log("_VC_XmlProperty","Invalid int attribute [" + v + "]");
			}
		}
		return i;
	}

	public static long getLongAttribute(Attributes attributes, String name,
			int defaultValue) {
		// The default is an int widened to long.
		long lng = defaultValue;

		String v = attributes.getValue(name);
		if (v != null) {
			try {
				lng = Long.parseLong(v);
			} catch (IllegalArgumentException ex) {
				Logger.log("_VC_XmlProperty","Invalid long attribute [" + v + "]");
			}
		}
		return lng;
	}

	public static boolean getBooleanAttribute(Attributes attributes,
			String name, boolean defaultValue) {
		
		String v = attributes.getValue(name);
		// Only the exact text "1" is true; "true" or "0" give false.
		return v != null ? v.equals("1") : defaultValue;
	}

	/**
	 * parses color string as either a int or in #RRGGBB format
	 */
	public static int getColorAttribute(Attributes attributes,
			String name, int defaultColor) {
		
		int color = defaultColor;
		String hexColor = attributes.getValue(name);
		if (hexColor != null && hexColor.length() > 0) {
			try {
				// After '#' the hex digits are parsed, e.g. "#FF8000" gives 0xFF8000; without '#'
				// the text is read as a decimal int.
				if (hexColor.charAt(0) == '#') {
					// #RRGGBB format
					color = Integer.valueOf(hexColor.substring(1).toLowerCase(), 16);
				} else {
					// int format
					color = Integer.parseInt(hexColor);
				}
			} catch (IllegalArgumentException ex) {
				Logger.log("_VC_XmlProperty","Invalid color attribute [" + hexColor
						+ "]");
			}
		}
		// A parsed value with no alpha byte gets 0xFF added, e.g. 0xFF8000 becomes 0xFFFF8000; a
		// result equal to the default is returned unchanged.
		if (color != defaultColor && (color & 0xFF000000) == 0) {
			// did not have alpha, adding it.
			color |= 0xFF000000;
		}
		return color;
	}

	public static String escapeXml(String s) {
		// '&' is replaced first so the ampersands added by the later entities aren't escaped
		// again: "<" becomes "&lt;", not "&amp;lt;".
		String processed = s.replaceAll("&", "&amp;");
		processed = processed.replaceAll("<", "&lt;");
		processed = processed.replaceAll(">", "&gt;");
		processed = processed.replaceAll("'", "&apos;");
		processed = processed.replaceAll("\"", "&quot;");
		return processed;
	}
}
