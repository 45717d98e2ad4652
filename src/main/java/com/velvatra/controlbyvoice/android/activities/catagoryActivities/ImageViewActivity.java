/*
 * Shows a full-screen, swipeable pager over the image list that the caller left on the application
 * instance. It opens at the position the caller sent and labels the screen with the path it sent,
 * and the back arrow finishes it.
 */
package com.velvatra.controlbyvoice.android.activities.catagoryActivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.velvatra.control.byvoice.all.R;
import com.velvatra.controlbyvoice.android.FileManagerApplication;
import com.velvatra.controlbyvoice.android.adapters.FullscreenImagePagerAdapter;
import com.velvatra.controlbyvoice.android.ads.BaseAdActivity;

public class ImageViewActivity extends BaseAdActivity {

    private ViewPager pager;
    private FullscreenImagePagerAdapter adapter;
    TextView pathText;
    String imagePath;
    int imagePosition;
    private ImageView backArrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageview);

        bannerContainer = findViewById(R.id.layout_banner);
        loadBanner(this, bannerContainer);
        pathText = findViewById(R.id.tv_image_path);
        backArrow= findViewById(R.id.id_back_arrow);
        pager = findViewById(R.id.pager);
        // Pages come from the list that the caller stores on the application instance before
        // starting this screen, so that list must be set first.
        adapter = new FullscreenImagePagerAdapter(this,
                FileManagerApplication.getInstance().getSelectedFiles());

        Intent intent = getIntent();
         // Without the extra the pager opens on the first page; the key spellings must match the
         // ones ImagesActivity writes.
         imagePosition = intent.getIntExtra("imagePosition", 0);
         imagePath = intent.getStringExtra("imageapath");
        pager.setAdapter(adapter);

        // displaying selected image first
        pager.setCurrentItem(imagePosition);
        // The label is set once here, and nothing in this method changes it when the pager moves
        // to another image.
        pathText.setText(imagePath );
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
