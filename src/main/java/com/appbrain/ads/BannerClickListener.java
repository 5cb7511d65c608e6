/*
 * Opens the banner ad first and only then notifies the controller's listener. A throwing listener
 * is printed and swallowed, so it cannot undo the launch or escape the click.
 */
package com.appbrain.ads;

import android.view.View;
import android.view.View.OnClickListener;

final class BannerClickListener implements OnClickListener {
    final BannerController owner;

    BannerClickListener(BannerController owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        AdLauncher.launchBanner(owner.banner.getContext(), owner.requestId);
        if (owner.listener != null) {
            try {
                owner.listener.onClick();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
