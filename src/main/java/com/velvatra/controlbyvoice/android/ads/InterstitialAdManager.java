/*
 * Keeps one InterstitialAd built on the application context; init creates it, and getInstance
 * hands it out afterwards.
 */
package com.velvatra.controlbyvoice.android.ads;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds the one full-screen ad of the app, made when the application starts.
 */
public class InterstitialAdManager {

    private static InterstitialAdManager instance;

    private final InterstitialAd interstitialAd;

    private InterstitialAdManager(Context context) {
        interstitialAd = new InterstitialAd(context);
    }

    public static void init(Context context) {
        // Each call replaces the manager and its ad.
        instance = new InterstitialAdManager(context.getApplicationContext());
    }

    public static InterstitialAdManager getInstance() {
        // Null until init has run.
        return instance;
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }
}
