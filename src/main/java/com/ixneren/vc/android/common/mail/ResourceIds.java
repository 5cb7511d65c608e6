/*
 * Plain holder for three int ids, with no behaviour.
 */
package com.ixneren.vc.android.common.mail;

public class ResourceIds {
	public int nameId;
	public int addressId;
	public int layoutId;
}
