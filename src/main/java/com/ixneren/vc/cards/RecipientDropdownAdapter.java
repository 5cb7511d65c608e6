package com.ixneren.vc.cards;

import android.content.Context;

import com.ixneren.vc.android.common.mail.RecipientAdapter;
import com.ixneren.vc.android.common.mail.RecipientAdapterResources;

/**
 * Recipient adapter that uses this app's dropdown row layout.
 */
public class RecipientDropdownAdapter extends RecipientAdapter {
	/**
	 * Shared by every instance; the static block fills it before any constructor runs.
	 */
	static RecipientAdapterResources dropdownConfig = new RecipientAdapterResources();
	static {
		dropdownConfig.primaryTextId = R.id.text1;
		dropdownConfig.secondaryTextId = R.id.text2;
		dropdownConfig.layoutId = R.layout.recipient_dropdown_item; 
	}
	public RecipientDropdownAdapter(Context context) {
		super(context, dropdownConfig);
	}

}
