/*
 * Configures the shared face editor for the clean-face screen. The constructor fills a
 * FaceEditorConfig with this app's layout, strings, brush icons and toolbar icons, and onCreate
 * hands it to the inherited initialize after app setup.
 */
package com.ixneren.vc.cards;

import android.os.Bundle;

import com.ixneren.vc.android.common.FaceEditorActivity;
import com.ixneren.vc.android.common.FaceEditorConfig;

public class CleanFaceActivity extends FaceEditorActivity {
    /**
     * Initialized before the constructor body runs, so the assignments there never see null.
     */
    FaceEditorConfig config = new FaceEditorConfig();

    public CleanFaceActivity() {
        this.config.titleRes = R.string.title_clean_face;
        this.config.layoutRes = R.layout.clean_face;
        this.config.frameId = R.id.face_image_container;
        this.config.tipRes = R.string.tip_clean_face; 
        this.config.reserved  = R.string.tip_erase_popup;
        this.config.undoIcon = EditorTools.undo;
        // The erase action uses the done icon.
        this.config.eraseIcon = EditorTools.done;
        this.config.smallBrushIcon = EditorTools.dotSmall;
        this.config.mediumBrushIcon = EditorTools.dotMedium;
        this.config.largeBrushIcon = EditorTools.dotLarge;
        this.config.toolbarConfig = new CardsTitleBarConfig();
        this.config.popupLayoutRes = R.layout.clean_face_popup;
        this.config.reserved2 = R.string.tip_erase_popup;
        this.config.popupCheckboxId = R.id.do_not_show_again;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppInitializer.initialize(this);
        super.initialize(this.config, savedInstanceState);
    }

}
