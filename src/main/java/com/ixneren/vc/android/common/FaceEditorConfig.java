/*
 * Holds the resource ids, toolbar icon points and toolbar settings that a subclass gives
 * FaceEditorActivity for its layout, toolbar, hint dialog and tip banner.
 */
package com.ixneren.vc.android.common;

import com.ixneren.common.android.IntPoint;
import com.ixneren.common.android.ViewIds;

public class FaceEditorConfig {
	public IntPoint undoIcon;
	public IntPoint largeBrushIcon;
	public IntPoint mediumBrushIcon;
	public IntPoint smallBrushIcon;
	public IntPoint eraseIcon;

	public ViewIds toolbarConfig;
	public int titleRes;
	public int popupLayoutRes;
	public int popupCheckboxId;
	public int tipRes;
	public int layoutRes;
	public int frameId;
	public int reserved, reserved2;
	
}
