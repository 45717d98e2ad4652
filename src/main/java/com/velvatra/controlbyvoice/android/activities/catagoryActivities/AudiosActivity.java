package com.velvatra.controlbyvoice.android.activities.catagoryActivities;

import android.animation.Animator;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.dialog.alert.Dialogs.AlertDialogBuilder;
import lib.dialog.alert.Dialogs.DialogStyle;
import app.media.data.model.file.MediaItem;
import ui.effects.reveal.RevealLayout;

import com.velvatra.control.byvoice.all.R;
import com.velvatra.controlbyvoice.android.adapters.AudioListAdapter;
import com.velvatra.controlbyvoice.android.ads.BaseAdActivity;
import com.velvatra.controlbyvoice.android.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * List of the music files read from MediaStore. Tapping one offers open, share or delete.
 * VideosActivity is this screen over the video table, AppsActivity over the .apk files.
 */
public class AudiosActivity extends BaseAdActivity {

    private RecyclerView recyclerView;
    private ArrayList<MediaItem> files;
    private RecyclerView.Adapter<?> adapter;

    private LinearLayout emptyLayout;
    private ImageView emptyImage;
    RelativeLayout parentLayout;
    ViewGroup revealContainer;
    Rect startBounds;
    String animationColor;

    protected int getLayoutId() {
        return R.layout.activity_audios;
    }

    protected int getListId() {
        return R.id.recycler_view_audio_list;
    }

    protected Uri getContentUri() {
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * The MIME type given to the player and to the share chooser.
     */
    protected String getMimeType() {
        return "audio/*";
    }

    protected RecyclerView.Adapter<?> createAdapter(ArrayList<MediaItem> items) {
        return new AudioListAdapter(items);
    }

    private void shareFile(Uri path) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, path);
        intent.setType(getMimeType());
        startActivity(Intent.createChooser(intent, getResources().getText(R.string.send_to)));
    }

    private void openFile(Uri path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(path, getMimeType());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.no_app_to_open, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The label of the first choice, which opens the file with getMimeType().
     */
    protected String getOpenLabel() {
        return "Open";
    }

    /**
     * Reads the name and path of every row of the table; size and date come from the file, as in
     * ImagesActivity.
     */
    protected void collectFiles(ArrayList<MediaItem> files) {
        String[] projection = {MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA};
        Cursor cursor = getContentResolver().query(getContentUri(), projection, null, null,
                "LOWER(" + MediaStore.MediaColumns.TITLE + ") ASC");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                MediaItem item = new MediaItem();
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                item.setName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
                item.setPath(path);

                File f = new File(path);
                long kilobytes = f.length() / 1024;
                if (kilobytes >= 1024) {
                    item.setSize(kilobytes / 1024 + " MB");
                } else {
                    item.setSize(kilobytes + " KB");
                }
                item.setDate(new Date(f.lastModified()).toString());

                files.add(item);
            }
            cursor.close();
        }
    }

    /**
     * Collects on a background thread and fills the list on the main thread, as in
     * DocumentsActivity.
     */
    private void loadFiles() {
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            ArrayList<MediaItem> found = new ArrayList<>();
            collectFiles(found);
            runOnUiThread(() -> {
                files.addAll(found);
                adapter.notifyDataSetChanged();
                if (files.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            });
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        setContentView(getLayoutId());

        bannerContainer = findViewById(R.id.layout_banner);
        loadBanner(this, bannerContainer);

        parentLayout = findViewById(R.id.layout_parent);
        startBounds = getIntent().getParcelableExtra("img");
        animationColor = getIntent().getStringExtra("animation_color");
        revealContainer = findViewById(R.id.layout);
        parentLayout.setBackgroundColor(Color.parseColor(animationColor));
        final RevealLayout revealLayout = findViewById(R.id.revealLayout);
        revealContainer.post(new Runnable() {
            @Override
            public void run() {
                // Half the start rect's width and height, as in ImagesActivity.
                int x = (startBounds.right - startBounds.left) / 2;
                int y = (startBounds.bottom - startBounds.top) / 2;
                Animator anim = revealLayout.createRevealAnimator(revealContainer, x, y, 0x80);
                anim.setDuration(300);
                anim.start();
            }
        });

        recyclerView = findViewById(getListId());
        emptyLayout = findViewById(R.id.noMediaLayout);

        files = new ArrayList<>();
        adapter = createAdapter(files);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new AppsActivity.RecyclerTouchListener(getApplicationContext(), recyclerView, new ImagesActivity.ItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                final MediaItem file = files.get(position);
                final Uri uri = FileProvider.getUriForFile(AudiosActivity.this, FileUtils.AUTHORITY, new File(file.getPath()));

                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(AudiosActivity.this);
                alertDialogBuilder.setDialogStyle(DialogStyle.ALERT);
                alertDialogBuilder.setTitle("Select Your Option!");
                alertDialogBuilder.setItems(new String[]{getOpenLabel(), "Share", "Delete"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                openFile(uri);
                                break;
                            case 1:
                                shareFile(uri);
                                break;
                            case 2:
                                // The row leaves only when the file was deleted.
                                if (getContentResolver().delete(uri, null, null) > 0) {
                                    files.remove(position);
                                    adapter.notifyDataSetChanged();
                                }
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

        loadFiles();

        emptyImage = findViewById(R.id.empty_img);
        emptyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home menu item behaves like the back button.
        if (item.getItemId() == R.id.menu_home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
