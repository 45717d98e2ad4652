/*
 * Shows the activity_apps layout without loading any content, and a tap on its empty-state image
 * goes back like the Back key.
 */
package com.velvatra.controlbyvoice.android.activities.catagoryActivities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.velvatra.control.byvoice.all.R;

public class DownloadsActivity extends AppCompatActivity {


    private ImageView emptyImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the apps layout, so R.id.empty_img must exist in it for the listener below to
        // attach.
        setContentView(R.layout.activity_apps);
        emptyImage = findViewById(R.id.empty_img);
        emptyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }
}
