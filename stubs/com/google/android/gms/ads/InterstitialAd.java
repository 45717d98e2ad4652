// Stand-in for the ad SDK's full-screen (interstitial) ad, which is not available to this build.
// It never loads an ad and contacts nothing: isLoaded() is always false and show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
