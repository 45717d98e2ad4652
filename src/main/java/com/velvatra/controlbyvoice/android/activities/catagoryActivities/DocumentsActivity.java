/*
 * Lists document files found on external storage and offers open, share or delete for each one.
 * onCreate binds the views and the adapter, then plays a reveal animation whose centre comes from
 * a rectangle in the launching intent. It then calls loadDocuments, which walks the storage tree
 * with scanDirectory off the main thread and merges the matches into files on the main thread. A
 * tap on a row builds a Uri for that item and shows a three-choice dialog, which routes to
 * openFile, shareFile or a delete through the content resolver.
 */
package com.velvatra.controlbyvoice.android.activities.catagoryActivities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import com.velvatra.controlbyvoice.android.adapters.DocListAdapter;
import com.velvatra.controlbyvoice.android.ads.BaseAdActivity;
import com.velvatra.controlbyvoice.android.util.Logger;

import java.io.File;
import java.util.ArrayList;

public class DocumentsActivity extends BaseAdActivity {
    /**
     * Lowercase suffixes checked with endsWith against each lowercased file name, with no leading
     * dot, so 'Notes.TXT' matches 'txt'; no suffix here ends with another, so 'htm' and 'html'
     * both need their own entry.
     */
    private final String[] documentExtensions = new String[]{"doc", "docx", "pdf", "txt", "ppt", "pptx", "rtf", "html", "htm", "xlsx", "xlsm"};
    private RecyclerView recyclerView;
    /**
     * List given to the adapter; the background fill appends to it and the click handler indexes
     * it by the tapped position, so it must be created in onCreate before both run.
     */
    private ArrayList<MediaItem> files;
    DocListAdapter adapter;
    private LinearLayout emptyLayout;
    private ImageView emptyImage;
    /**
     * Read from the 'img' intent extra; only its width and height are used, halved to place the
     * reveal centre.
     */
    Rect startBounds;
    ViewGroup revealContainer;
    RelativeLayout parentLayout;
    /**
     * Colour string from the 'animation_color' extra; it must be a form Color.parseColor accepts,
     * such as '#RRGGBB', or onCreate fails when painting the parent layout.
     */
    String animationColor;



    /**
     * Sends the URI through the system chooser, for any type of document.
     */
    private void shareFile(Uri path) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, path);
        intent.setType("*/*");
        startActivity(Intent.createChooser(intent, getResources().getText(R.string.send_to)));
    }


    /**
     * Scans on a background thread and fills the list on the main thread. The list must already
     * exist, and the recycler and empty views must be bound, before this runs.
     */
    private void loadDocuments() {
        // SERIAL_EXECUTOR runs its queued tasks one at a time, so this scan waits behind other
        // work on that executor and never overlaps another scan started the same way.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            // Results collect in a local list, so files is only changed on the main thread.
            ArrayList<MediaItem> found = new ArrayList<>();
            scanDirectory(Environment.getExternalStorageDirectory(), found);
            // Views and the adapter may only be touched on the main thread, so the merge and the
            // refresh are posted there.
            runOnUiThread(() -> {
                files.addAll(found);
                adapter.notifyDataSetChanged();
                // The choice uses the list size after the merge, so an empty scan added to an
                // already filled list still shows the rows.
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

    public void openFile(File url, Uri path) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        String type = null;
        String extension = url.getName().toLowerCase();


        if (extension.contains(".doc") || extension.contains(".docx")) {
            // Word document
            type = "application/msword";
        } else if (extension.contains(".pdf")) {
            // PDF file
            type = "application/pdf";
        } else if (extension.contains(".ppt") || extension.contains(".pptx")) {
            // Powerpoint file
            type = "application/vnd.ms-powerpoint";
        } else if (extension.contains(".xls") || extension.contains(".xlsx")) {
            // Excel file
            type = "application/vnd.ms-excel";
        } else if (extension.contains(".zip") || extension.contains(".rar")) {
            // Archive file
            type = extension.contains(".zip") ? "application/zip" : "application/x-rar-compressed";
        } else if (extension.contains(".rtf")) {
            // RTF file
            type = "application/rtf";
        } else if (extension.contains(".wav") || extension.contains(".mp3")) {
            // Audio file
            type = "audio/x-wav";
        } else if (extension.contains(".gif")) {
            // GIF file
            type = "image/gif";
        } else if (extension.contains(".jpg") || extension.contains(".jpeg") || extension.contains(".png")) {
            // Image file
            type = "image/jpeg";
        } else if (extension.contains(".txt")) {
            // Text file
            type = "text/plain";
        } else if (extension.contains(".3gp") || extension.contains(".mpg") || extension.contains(".mpeg") || extension.contains(".mpe") || extension.contains(".mp4") || extension.contains(".avi")) {
            // Video files
            type = "video/*";
        } else {

            type = "*/*";
        }
        // The receiving app opens the Uri; the File only supplies the name used for the type.
        intent.setDataAndType(path, type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lets the chosen app read a FileProvider content Uri that it could not otherwise open.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // When no installed app handles the type, startActivity throws ActivityNotFoundException
        // and a short toast is shown instead.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.no_app_to_open, Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Depth-first recursive walk, so recursion depth follows folder depth. listFiles() returns
     * null for unreadable or non-directory entries, and those are skipped. Matches are appended to
     * the given list, which is never cleared, so a second call adds duplicates.
     */
    public void scanDirectory(File directory, ArrayList<MediaItem> files) {

        File[] docList;
        MediaItem doc;

        docList = directory.listFiles();
        if (docList != null) {
            for (int i = 0; i < docList.length; i++) {
                // Each subfolder is walked in full before the remaining siblings, so results come
                // out depth first in listing order.
                if (docList[i].isDirectory()) {
                    scanDirectory(docList[i], files);

                } else {
                    // Every suffix is tried, but because no listed suffix ends with another, a
                    // file adds at most one item.
                    for (String extension : documentExtensions) {

                        if (docList[i].getName().toLowerCase().endsWith(extension)) {
                            // Only the name and the absolute path are set for documents; no size
                            // or date is filled in here.
                            doc = new MediaItem();
                            doc.setName(docList[i].getName());
                            doc.setPath(docList[i].getAbsolutePath());
                            files.add(doc);

                        }
                    }
                }

            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();


    }@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documents);

        // bannerContainer is inherited, not declared in this class, and is passed to the inherited
        // loadBanner.
        bannerContainer = findViewById(R.id.layout_banner);
        loadBanner(this, bannerContainer);

        // Both extras are required: startBounds is read inside the posted reveal runnable and
        // animationColor is parsed just below.
        startBounds = getIntent().getParcelableExtra("img");
        revealContainer  = findViewById(R.id.layout);
        parentLayout  = findViewById(R.id.layout_parent);
        animationColor = getIntent().getStringExtra("animation_color");
        parentLayout.setBackgroundColor(Color.parseColor(animationColor));
        final RevealLayout revealLayout = findViewById(R.id.revealLayout);
        // Posting defers the reveal until the container has been attached and laid out, after
        // onCreate returns.
        revealContainer.post(new Runnable() {
            @Override
            public void run() {
                // The centre is half the passed rectangle's size, measured from the container's
                // own origin; Rect(40, 100, 240, 300) gives x = 100 and y = 100.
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

        recyclerView = findViewById(R.id.recycler_view_docs_list);
        emptyLayout = findViewById(R.id.noMediaLayout);
        // Created before the adapter and before loadDocuments, because both rely on it.
        files = new ArrayList<>();

        adapter = new DocListAdapter(files);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Reuses the touch listener from AppsActivity with the click interface declared in
        // ImagesActivity; the reported position indexes directly into files.
        recyclerView.addOnItemTouchListener(new AppsActivity.RecyclerTouchListener(getApplicationContext(), recyclerView, new ImagesActivity.ItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                final MediaItem file = files.get(position);
                final Uri uri;
                // From Lollipop on, the file is exposed as a content Uri through the app's
                // FileProvider authority; older releases get a plain file Uri.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    uri = FileProvider.getUriForFile(DocumentsActivity.this, "com.velvatra.controlbyvoice.fileprovider", new File(file.getPath()));
                } else {
                    uri = Uri.fromFile(new File(file.getPath()));
                }


                final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(DocumentsActivity.this);
                alertDialogBuilder.setDialogStyle(DialogStyle.ALERT);
                alertDialogBuilder.setTitle("Select Your Option!");

                // The which index follows this array: 0 is Open, 1 is Share, 2 is Delete.
                alertDialogBuilder.setItems(new String[]{"Open", "Share", "Delete"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                openFile(new File(file.getPath()),uri);
                                break;
                            case 1:

                                shareFile(uri);
                                break;
                            case 2:

                                // Deletion goes through the content resolver on the same Uri and
                                // counts as done only when it reports at least one row removed.
                                if (uri != null && getApplicationContext().getContentResolver().delete(uri,
                                            null, null) > 0) {
                                    // Drops the tapped index from the shared list once the file is
                                    // gone, and the full refresh below redraws every row.
                                    files.remove(position);

                                } else {
                                    // On failure the row stays in the list and only a log entry is
                                    // written.
                                    Logger.log("DIR_MediaScanner", "Error in removing file at " + uri + " from MediaStore");
                                }

                                // Runs after either branch, so the list is redrawn whether or not
                                // the delete succeeded.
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

        // Fills the list after the adapter is attached, once the background walk is done.
        loadDocuments();
        // Tapping the empty-state image behaves like Back.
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
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The home item from menu_home leaves this screen through onBackPressed; every other
            // item goes to the superclass.
            case R.id.menu_home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
