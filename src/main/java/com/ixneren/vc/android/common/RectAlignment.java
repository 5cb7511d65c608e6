package com.ixneren.vc.android.common;

/**
 * Where ClipPreviewRenderer.fitRect places the fitted rectangle in the available area.
 */
public enum RectAlignment {
	/**
	 * The sole value: fitRect centres on both axes.
	 */
	CENTER
}
