package com.velvatra.controlbyvoice.android.activities.catagoryActivities;

import android.net.Uri;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import app.media.data.model.file.MediaItem;

import com.velvatra.control.byvoice.all.R;
import com.velvatra.controlbyvoice.android.adapters.VideoListAdapter;

import java.util.ArrayList;

/**
 * AudiosActivity's screen over MediaStore's video table, with a thumbnail per row.
 */
public class VideosActivity extends AudiosActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_videos;
    }

    @Override
    protected int getListId() {
        return R.id.recycler_view_video_list;
    }

    @Override
    protected Uri getContentUri() {
        // Only videos in shared external storage are listed.
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected String getMimeType() {
        return "video/*";
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter(ArrayList<MediaItem> items) {
        // The adapter gets this activity as its context along with the loaded items.
        return new VideoListAdapter(this, items);
    }
}
