package com.ixneren.vc.android.common.mail;

/**
 * Holds three ids; each field stays 0 until assigned.
 */
public class ResourceIds {
	public int primaryId;
	public int secondaryId;
	public int tertiaryId;
}
