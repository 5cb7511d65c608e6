package com.ixneren.vc.cards;

import android.content.Context;

import com.ixneren.vc.android.common.mail.RecipientAdapter;
import com.ixneren.vc.android.common.mail.ResourceIds;

/**
 * Recipient adapter whose dropdown rows use the recipient_dropdown_item layout, with the name in
 * text1 and the address in text2.
 */
public class RecipientDropdownAdapter extends RecipientAdapter {
	/**
	 * Filled once in the static block and shared by every adapter instance.
	 */
	static ResourceIds dropdownConfig = new ResourceIds();
	static {
		dropdownConfig.nameId = R.id.text1;
		dropdownConfig.addressId = R.id.text2;
		dropdownConfig.layoutId = R.layout.recipient_dropdown_item; 
	}
	public RecipientDropdownAdapter(Context context) {
		super(context, dropdownConfig);
	}

}
