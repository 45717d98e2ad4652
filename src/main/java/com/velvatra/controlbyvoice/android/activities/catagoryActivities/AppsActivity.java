package com.velvatra.controlbyvoice.android.activities.catagoryActivities;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.dialog.alert.Dialogs.AlertDialogBuilder;
import lib.dialog.alert.Dialogs.DialogStyle;
import app.media.data.model.file.FileItem2;
import ui.effects.reveal.RevealLayout;

import com.velvatra.control.byvoice.all.R;
import com.velvatra.controlbyvoice.android.adapters.TextListAdapter;
import com.velvatra.controlbyvoice.android.ads.BaseAdActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Category screen that lists the .apk files found by walking external storage. Tapping one
 * offers install, share or delete.
 */
public class AppsActivity extends BaseAdActivity {

    private static final String APK_TYPE = "application/vnd.android.package-archive";

    private RecyclerView recyclerView;
    private ArrayList<FileItem2> files;
    TextListAdapter adapter;
    private LinearLayout emptyLayout;
    private ImageView emptyImage;
    Rect startBounds;
    ViewGroup revealContainer;
    RelativeLayout parentLayout;
    String animationColor;

    /**
     * Turns a tap on a row into onItemClick and a long press into onItemLongClick, with the row's
     * view and adapter position.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private final GestureDetector gestureDetector;
        private final ImagesActivity.ItemClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ImagesActivity.ItemClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null) {
                        int position = recyclerView.getChildAdapterPosition(child);
                        if (position != RecyclerView.NO_POSITION) {
                            clickListener.onItemLongClick(child, position);
                        }
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && gestureDetector.onTouchEvent(e)) {
                int position = rv.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION) {
                    clickListener.onItemClick(child, position);
                }
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    private void shareFile(Uri path) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, path);
        intent.setType(APK_TYPE);
        startActivity(Intent.createChooser(intent, getResources().getText(R.string.send_to)));
    }

    private void installFile(Uri path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(path, APK_TYPE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    /**
     * Depth-first walk as in DocumentsActivity; unreadable folders are skipped.
     */
    private void scanDirectory(File directory) {
        File[] list = directory.listFiles();
        if (list != null) {
            for (File file : list) {
                if (file.isDirectory()) {
                    scanDirectory(file);
                } else if (file.getName().toLowerCase().endsWith(".apk")) {
                    FileItem2 apk = new FileItem2();
                    apk.setName(file.getName());
                    apk.setPath(file.getAbsolutePath());
                    files.add(apk);
                }
            }
        }
    }

    private void loadApps() {
        scanDirectory(Environment.getExternalStorageDirectory());

        if (files.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps);

        bannerContainer = findViewById(R.id.layout_banner);
        loadBanner(this, bannerContainer);

        startBounds = getIntent().getParcelableExtra("img");
        revealContainer = findViewById(R.id.layout);
        parentLayout = findViewById(R.id.layout_parent);
        animationColor = getIntent().getStringExtra("animation_color");
        parentLayout.setBackgroundColor(Color.parseColor(animationColor));
        final RevealLayout revealLayout = findViewById(R.id.revealLayout);
        revealContainer.post(new Runnable() {
            @Override
            public void run() {
                // Half the start rect's width and height, as in DocumentsActivity.
                int x = (startBounds.right - startBounds.left) / 2;
                int y = (startBounds.bottom - startBounds.top) / 2;
                Animator anim = revealLayout.createRevealAnimator(revealContainer, x, y, 0x80);
                anim.setDuration(300);
                anim.start();
            }
        });

        recyclerView = findViewById(R.id.recycler_view_apps_list);
        emptyLayout = findViewById(R.id.noMediaLayout);
        files = new ArrayList<>();
        adapter = new TextListAdapter(files);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new ImagesActivity.ItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                final FileItem2 file = files.get(position);
                final Uri uri = FileProvider.getUriForFile(AppsActivity.this, "com.velvatra.controlbyvoice.fileprovider", new File(file.getPath()));

                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(AppsActivity.this);
                alertDialogBuilder.setDialogStyle(DialogStyle.ALERT);
                alertDialogBuilder.setTitle("Select Your Option!");
                alertDialogBuilder.setItems(new String[]{"Install", "Share", "Delete"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                installFile(uri);
                                break;
                            case 1:
                                shareFile(uri);
                                break;
                            case 2:
                                getContentResolver().delete(uri, null, null);
                                files.remove(position);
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

        loadApps();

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
