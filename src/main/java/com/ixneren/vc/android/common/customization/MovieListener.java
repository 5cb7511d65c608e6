/*
 * Callback a Scene uses to report a selection change and a content change.
 */
package com.ixneren.vc.android.common.customization;

public interface MovieListener {
    void onSelectedChanged(boolean selected);
    void onChanged();
}
