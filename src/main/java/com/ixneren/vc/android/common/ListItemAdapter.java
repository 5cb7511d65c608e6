/*
 * Turns the activity's list of ListItem entries into two kinds of row, headers and upload rows. It
 * inflates the layout for each kind and passes binding back to ShareActivity's bindLinks or
 * bindRow. Whether a row can be tapped depends on its upload state and on C2DM registration.
 */
package com.ixneren.vc.android.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ixneren.vc.android.common.actor.UploadState;
import com.ixneren.vc.android.common.sharing.C2dmStatus;
import com.ixneren.vc.common.UploadService;

import java.util.ArrayList;

class ListItemAdapter extends ArrayAdapter {

	final ShareActivity owner;

	public ListItemAdapter(ShareActivity owner, Context context, int textViewResourceId, ArrayList listItems) {
		super(context, textViewResourceId, listItems);
		this.owner = owner;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
    
	@Override
	public int getViewTypeCount() {
		// Must match the values 0 and 1 from getItemViewType, so a recycled view is only handed
		// back for the same kind of row.
		return 2;
	}
    
	@Override
	public int getItemViewType(int position) {
		ListItem item = (ListItem) getItem(position);
		return (item.isHeader) ? 1 : 0;
	}

	@Override
	public boolean isEnabled(int position) {
		ListItem item = (ListItem) getItem(position);
		// items that are uploading are disabled, except attachments
		boolean isActive = item.service != UploadService.ATTACHMENT && C2dmStatus.getInstance().isRegistered();
		
		// When C2DM is not registered every row stays enabled, whatever its state.
		return !isActive || item.state != UploadState.UPLOADING;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ListItem listItem = (ListItem) getItem(position);
		// A recycled convertView is bound without being inflated again; this only works because
		// the view types keep header and row layouts apart.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)owner.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (listItem.isHeader) {
				v = vi.inflate(owner.resources.headerLayout, null);
				
			} else {
				v = vi.inflate(owner.resources.rowLayoutResId, null);
			}
		}
		if (listItem.isHeader) {
			owner.bindLinks(v, listItem);   				
		} else {
			owner.bindRow(v, listItem);
		}
		return v;
	}
}
