/*
 * Maps a talk type to the resource ids of three stacked accessory image layers.
 */
package com.ixneren.vc.android.export;

import com.ixneren.vc.android.common.actor.TalkType;

public interface AccessoryResolver {
	public int getLayerOneResId(TalkType talkType);
	public int getLayerTwoResId(TalkType talkType);
	public int getLayerThreeResId(TalkType talkType);
}
