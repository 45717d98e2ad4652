// Stand-in for the ad SDK's banner view, which is not available to this build.
// It never loads an ad and contacts nothing, so it stays an empty view.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }
}
