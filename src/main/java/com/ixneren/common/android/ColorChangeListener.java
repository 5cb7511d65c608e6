package com.ixneren.common.android;

/**
 * Told the color a ColorPickerView now shows, as an RGB int.
 */
interface ColorChangeListener{
	/**
	 * The example screen shows only the low 24 bits of the color.
	 */
	public void onColorChanged(int color);
}
