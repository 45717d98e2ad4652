/*
 * Shows every image in the device MediaStore as a three-column grid and offers view, share or
 * delete for each one. onCreate binds the views and plays the same reveal animation as
 * DocumentsActivity, using the 'img' and 'animation_color' extras. It then calls loadImages, which
 * queries the MediaStore on the main thread and appends one item per row to images. A tap opens a
 * dialog: View stores images on the application instance and starts ImageViewActivity at that
 * index. Share sends the Uri through a chooser, and Delete removes the file through the content
 * resolver and drops the row.
 */
package com.velvatra.controlbyvoice.android.activities.catagoryActivities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.dialog.alert.Dialogs.AlertDialogBuilder;
import lib.dialog.alert.Dialogs.DialogStyle;
import app.media.data.model.file.MediaItem;
import ui.effects.reveal.RevealLayout;

import com.velvatra.control.byvoice.all.R;
import com.velvatra.controlbyvoice.android.FileManagerApplication;
import com.velvatra.controlbyvoice.android.adapters.ImageListAdapter;
import com.velvatra.controlbyvoice.android.ads.BaseAdActivity;
import com.velvatra.controlbyvoice.android.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class ImagesActivity extends BaseAdActivity {


    private RecyclerView recyclerView;
    /**
     * List given to the adapter and, on View, to the application instance; positions reported by
     * the touch listener index into it.
     */
    private ArrayList<MediaItem> images;
    private ImageListAdapter adapter;

    private LinearLayout emptyLayout;
    private ImageView emptyImage;
 RelativeLayout parentLayout;
    ViewGroup revealContainer;
    Rect startBounds;
        String animationColor;

    /**
     * Click callback that this screen and DocumentsActivity pass to
     * AppsActivity.RecyclerTouchListener; both use the position it receives as an index into their
     * own list.
     */
    public interface ItemClickListener {

        public void onItemClick(View v, int position);

        public void onItemLongClick(View v, int position);

    }


    private void shareImage(Uri path) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, path);
        intent.setType("image/*");
        startActivity(Intent.createChooser(intent, getResources().getText(R.string.send_to)));
    }


    /**
     * Loads all images from the MediaStore
     */
    private void loadImages() {
        Cursor cursor;
        MediaItem img;

        // DATA holds the file path on disk and DISPLAY_NAME the shown name; only these two columns
        // are fetched.
        String[] projection = {MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA};
        // Sorting on LOWER(TITLE) makes the order case-insensitive, so 'apple' comes before
        // 'Banana'; the sort key is the title, while the stored name is DISPLAY_NAME.
        cursor = getApplicationContext().getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "LOWER(" + MediaStore.Images.Media.TITLE + ") ASC");


        // A null cursor is handled like an empty result and shows the empty view.
        if (cursor != null) {

            // Visibility is chosen from the row count before any row is read.
            if (cursor.getCount() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }

            // moveToFirst returns false on an empty cursor, which skips the loop.
            if (cursor.moveToFirst()) {
                do {
                    img = new MediaItem();

                    img.setName(cursor.getString(
                            cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)));
                    img.setPath(cursor.getString(
                            cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));

                    // Size and date are read from the file itself rather than the MediaStore; a
                    // file that no longer exists has length 0 and shows as '0 KB'.
                    try {
                        File f = new File(cursor.getString(
                                cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                        String sizeN;
                        long bytes = f.length();
                        // Integer division truncates at each step: 3,500,000 bytes gives 3417 KB,
                        // which is at least 1024, so the size becomes '3 MB'; 900,000 bytes gives
                        // '878 KB'.
                        long kilobytes = (bytes / 1024);

                        if (kilobytes >= 1024) {
                            long megaBytes = kilobytes / 1024;
                            sizeN = megaBytes + " MB";
                        } else {
                            sizeN = kilobytes + " KB";
                        }
                        img.setSize(sizeN);
                        Date lastModDate = new Date(f.lastModified());
                        img.setDate(lastModDate.toString());

                    } catch (Exception e) {
                        // If reading the path or the file throws, the size reads 'unknown' and no
                        // date is set, but the item is still added below.
                        img.setSize("unknown");
                    }

                    images.add(img);

                } while (cursor.moveToNext());
            }

            cursor.close();

        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // ImageViewActivity deletes from this same list, so the grid is redrawn on return.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0 for both animations turns off the window transition for this launch, so only
        // the reveal below is seen.
        overridePendingTransition(0, 0);

        setContentView(R.layout.activity_images);


        bannerContainer = findViewById(R.id.layout_banner);
        loadBanner(this, bannerContainer);

        parentLayout  = findViewById(R.id.layout_parent);
        startBounds = getIntent().getParcelableExtra("img");
         animationColor = getIntent().getStringExtra("animation_color");
        revealContainer  = findViewById(R.id.layout);
      // animationColor must be present and in a form Color.parseColor accepts, or onCreate fails
      // here.
      parentLayout.setBackgroundColor(Color.parseColor(animationColor));
        final RevealLayout revealLayout = findViewById(R.id.revealLayout);
        revealContainer.post(new Runnable() {
            @Override
            public void run() {
                // Same centre rule as DocumentsActivity: half the width and half the height of the
                // passed rectangle, so a 300 by 120 Rect gives x = 150 and y = 60.
                int x = (startBounds.right - startBounds.left) / 2;
                int y = (startBounds.bottom - startBounds.top) / 2;
                Animator anim = revealLayout.createRevealAnimator(revealContainer, x, y, 0x80);
                anim.setDuration(300);
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }
                });
                anim.start();
            }
        });

        recyclerView = findViewById(R.id.recycler_view_images_list);
        emptyLayout = findViewById(R.id.noMediaLayout);

        // Created before the adapter and before loadImages, which appends to it and sets the
        // visibility of the views bound just above.
        images = new ArrayList<>();
        adapter = new ImageListAdapter(images, ImagesActivity.this);

        recyclerView.setHasFixedSize(true);
        // Three columns, so position 7 sits in the third row, second column.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new AppsActivity.RecyclerTouchListener(getApplicationContext(), recyclerView, new ImagesActivity.ItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                final MediaItem file = images.get(position);
                final Uri uri;
                // From Lollipop on, the file is exposed as a content Uri through the app's
                // FileProvider authority; older releases get a plain file Uri.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    uri = FileProvider.getUriForFile(ImagesActivity.this, "com.velvatra.controlbyvoice.fileprovider", new File(file.getPath()));
                } else {
                    uri = Uri.fromFile(new File(file.getPath()));
                }


                final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(ImagesActivity.this);
                alertDialogBuilder.setDialogStyle(DialogStyle.ALERT);
                alertDialogBuilder.setTitle("Select Your Option!");

                // The which index follows this array: 0 is View, 1 is Share, 2 is Delete.
                alertDialogBuilder.setItems(new String[]{"View", "Share", "Delete"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // ImageViewActivity builds its pager from this list, so the list
                                // is stored before the launch; the position and the path go as
                                // extras under the keys it reads.
                                FileManagerApplication.getInstance().setSelectedFiles(images);

                                Intent intent = new Intent(FileManagerApplication.getInstance().getApplicationContext(), ImageViewActivity.class);
                                intent.putExtra("imagePosition", position);
                                intent.putExtra("imageapath", images.get(position).getPath());
                                startActivity(intent);
                                break;
                            case 1:

                                shareImage(uri);
                                break;
                            case 2:

                                // The row is dropped only when the resolver reports at least one
                                // deletion; otherwise the list is left as it was.
                                if (uri != null && getApplicationContext().getContentResolver().delete(uri,
                                            null, null) > 0) {
                                    // Once the file is gone, removes the tapped index from the list
                                    // the adapter shows, and the full refresh below redraws the grid.
                                    images.remove(position);
                                } else {
                                    Logger.log("DIR_MediaScanner", "Error in removing file at " + uri + " from MediaStore");
                                }

                                // Refreshes after both branches, so the grid is redrawn even when
                                // the delete failed.
                                adapter.notifyDataSetChanged();
                                break;
                        }
                        dialog.dismiss();
                    }
                });
                alertDialogBuilder.show();
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        // Runs synchronously on the main thread after the adapter is attached; onResume, which
        // follows onCreate, then refreshes the adapter over the filled list.
        loadImages();

        emptyImage = findViewById(R.id.empty_img);
        // Tapping the empty-state image behaves like Back.
        emptyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The home item leaves this screen through onBackPressed; every other item is handled
            // by the superclass.
            case R.id.menu_home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
