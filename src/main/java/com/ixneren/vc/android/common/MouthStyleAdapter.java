/*
 * Backs the mouth style list with one row per talk type, in enum order. The first time a row is
 * shown, it renders the owner's head bitmap with the mouth wide open (AAAH) in that talk type and
 * caches the picture by position. Each row is labelled with the talk type's name from the owner's
 * accessory styles.
 */
package com.ixneren.vc.android.common;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.vc.android.common.actor.MouthShape;
import com.ixneren.vc.android.common.actor.TalkType;
import com.ixneren.vc.android.export.MouthRenderer;

/**
 * One row per talk type: the head with its mouth wide open in that style, and the style's name.
 */
class MouthStyleAdapter extends ArrayAdapter<TalkType> {
	final MouthStyleListActivity owner;
	/**
	 * Has one slot per talk type and is filled only by getView, so a row that scrolls back into
	 * view is not rendered again.
	 */
	private Bitmap[] thumbnails = new Bitmap[TalkType.values().length];

	MouthStyleAdapter(MouthStyleListActivity owner) {
		super(owner, owner.config.itemLayoutId, TalkType.values());
		this.owner = owner;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when the list offers one.
		View view = convertView != null ? convertView : owner.getLayoutInflater().inflate(owner.config.itemLayoutId, parent, false);
		TalkType talkType = getItem(position);
		if (thumbnails[position] == null) {
			thumbnails[position] = new MouthRenderer(owner.headBitmap, owner.landmarks, owner.config.thumbnailStyles)
					.render(owner.getResources(), MouthShape.AAAH, talkType);
		}
		((ImageView) view.findViewById(owner.config.thumbnailId)).setImageBitmap(thumbnails[position]);
		((TextView) view.findViewById(owner.config.nameId)).setText(owner.config.thumbnailStyles.getLayerThreeResId(talkType));
		return view;
	}
}
