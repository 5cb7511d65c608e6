/*
 * A gallery item that also holds a list of child items.
 */
package com.ixneren.common.android;

import java.util.ArrayList;

public class ItemGroup extends ImageItem {
	ArrayList<ImageItem> items;
}
