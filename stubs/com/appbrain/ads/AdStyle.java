// A stand-in for the AppBrain SDK's banner style type (com.appbrain.ads.AdStyle), which can't be
// had. LabelledAdStyle, RowAdStyle and ColumnAdStyle implement it; BannerController puts the view
// it makes into the banner.
package com.appbrain.ads;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

public interface AdStyle {

    View createView(Context context, String appName, String label, AdColors colors, int height,
            OnClickListener clickListener);
}
