package com.velvatra.controlbyvoice.android.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velvatra.control.byvoice.all.R;
import com.velvatra.controlbyvoice.android.util.Logger;

/**
 * Shows the app name and its version name.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView versionText = findViewById(R.id.tv_about_version);
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionText.setText(getString(R.string.about_version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log(e);
        }
    }
}
