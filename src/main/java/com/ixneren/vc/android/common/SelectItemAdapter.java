/*
 * Serves the owner's parallel itemIds and itemImages lists to the picker grid. A position indexes
 * both lists, and a null id makes the owner supply that cell's view.
 */
package com.ixneren.vc.android.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixneren.vc.android.common.actor.ResourceImageManager;

/**
 * The cells of a picker grid: each item's image from the image directory, 100dp high.
 */
class SelectItemAdapter extends BaseAdapter {
	final SelectItemBaseActivity owner;

	SelectItemAdapter(SelectItemBaseActivity owner) {
		this.owner = owner;
	}

	@Override
	public int getCount() {
		return owner.itemIds.size();
	}

	@Override
	public Object getItem(int position) {
		return owner.itemIds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// A null id marks the subclass's own cell, such as the gallery cell, whose view comes from
		// createOtherItemView.
		if (owner.itemIds.get(position) == null) {
			view = owner.createOtherItemView();
		} else {
			ImageView imageView = new ImageView(owner);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// A new view is built and the bitmap is loaded again on every call.
			imageView.setImageBitmap(ResourceImageManager.loadBitmap(owner.itemImages.get(position)));
			view = imageView;
		}
		// Converts 100dp to pixels, so at density 2.0 each cell is 200px high.
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				(int) (100 * owner.getResources().getDisplayMetrics().density)));
		return view;
	}
}
