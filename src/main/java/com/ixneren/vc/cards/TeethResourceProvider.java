/*
 * Maps each TalkType to three resources: a top drawable, a bottom drawable and a string. NONE gets
 * the empty drawable for both image layers, and any value not listed falls back to the normal
 * teeth resources.
 */
package com.ixneren.vc.cards;

import com.ixneren.vc.android.common.actor.TalkType;
import com.ixneren.vc.android.export.AccessoryResolver;

public class TeethResourceProvider implements AccessoryResolver {

	@Override
	public int getLayerOneResId(TalkType talkType) {
		switch(talkType) {
		case NONE: return R.drawable.empty;
		case NORMAL: return R.drawable.teeth_normal_top;
		case BUNNY: return R.drawable.teeth_bunny_top;
		case MISSING: return R.drawable.teeth_missing_top;
		default: return R.drawable.teeth_normal_top;
		}
	}

	@Override
	public int getLayerTwoResId(TalkType talkType) {
		switch(talkType) {
		case NONE: return R.drawable.empty;
		case NORMAL: return R.drawable.teeth_normal_bottom;
		case BUNNY: return R.drawable.teeth_bunny_bottom;
		case MISSING: return R.drawable.teeth_missing_bottom;
		default: return R.drawable.teeth_normal_bottom;
		}
	}

	@Override
	public int getLayerThreeResId(TalkType talkType) {
		switch(talkType) {
		// Layer three returns a string resource id rather than a drawable like the other two
		// layers.
		case NONE: return R.string.teeth_none;
		case NORMAL: return R.string.teeth_normal;
		case BUNNY: return R.string.teeth_bunny;
		case MISSING: return R.string.teeth_missing;
		default: return R.string.teeth_normal;
		}
	}

}
