package com.velvatra.controlbyvoice.android.ads;

import android.app.Activity;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;

/**
 * Base of the category screens: each one puts a banner into its bannerContainer.
 */
public class BaseAdActivity extends AppCompatActivity {

    protected LinearLayout bannerContainer;

    /**
     * Adds a banner view to the container. The banner never loads an ad, so it stays empty.
     */
    public void loadBanner(Activity activity, LinearLayout container) {
        AdView banner = new AdView(activity);
        container.addView(banner);
    }
}
