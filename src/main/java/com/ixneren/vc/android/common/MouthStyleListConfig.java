package com.ixneren.vc.android.common;

import com.ixneren.vc.android.export.AccessoryResolver;

/**
 * Resources of the list of mouth styles (talk types): each row shows thumbnailId, the head
 * speaking with that style, and nameId, the style's name (layer three of thumbnailStyles).
 */
public class MouthStyleListConfig {
	public int layoutId;
	public int itemLayoutId;
	public int thumbnailId;
	public int nameId;
	public int progressTextId;
	/**
	 * Also given to the export, so thumbnails and saved poses use the same styles.
	 */
	public AccessoryResolver thumbnailStyles;
}
