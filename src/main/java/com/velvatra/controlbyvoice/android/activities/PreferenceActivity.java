package com.velvatra.controlbyvoice.android.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velvatra.control.byvoice.all.R;

/**
 * The settings screen. The app reads no setting, so it only says so.
 */
public class PreferenceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
    }
}
