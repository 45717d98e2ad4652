package com.velvatra.controlbyvoice.android.activities.catagoryActivities;

import android.content.Context;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.media.data.model.file.MediaItem;

import com.velvatra.control.byvoice.all.R;
import com.velvatra.controlbyvoice.android.adapters.TextListAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * Category screen that lists the .apk files found by walking external storage. Tapping one
 * offers install, share or delete.
 */
public class AppsActivity extends AudiosActivity {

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

    @Override
    protected int getLayoutId() {
        return R.layout.activity_apps;
    }

    @Override
    protected int getListId() {
        return R.id.recycler_view_apps_list;
    }

    @Override
    protected String getMimeType() {
        return "application/vnd.android.package-archive";
    }

    @Override
    protected String getOpenLabel() {
        return "Install";
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter(ArrayList<MediaItem> items) {
        return new TextListAdapter(items);
    }

    @Override
    protected void collectFiles(ArrayList<MediaItem> files) {
        scanDirectory(Environment.getExternalStorageDirectory(), files);
    }

    /**
     * Depth-first walk as in DocumentsActivity; unreadable folders are skipped.
     */
    private void scanDirectory(File directory, ArrayList<MediaItem> files) {
        File[] list = directory.listFiles();
        if (list != null) {
            for (File file : list) {
                if (file.isDirectory()) {
                    scanDirectory(file, files);
                } else if (file.getName().toLowerCase().endsWith(".apk")) {
                    MediaItem apk = new MediaItem();
                    apk.setName(file.getName());
                    apk.setPath(file.getAbsolutePath());
                    files.add(apk);
                }
            }
        }
    }
}
