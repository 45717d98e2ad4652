/*
 * RecyclerView adapter for video media items that shows a small video thumbnail with name,
 * modification date and size. Each bind extracts the thumbnail from the file, builds a FileItem
 * from the same path, and fills the holder's four cached views with it. The Context given to the
 * constructor is used for FileItem and for formatting the date and size.
 */
package com.velvatra.controlbyvoice.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvatra.control.byvoice.all.R;
import app.media.data.model.file.MediaItem;
import lib.files.core.model.item.FileItem;

import java.io.File;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {


    private List<MediaItem> items;
    private Context context;

    public VideoListAdapter(Context context, List<MediaItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }



    @Override
    public void onBindViewHolder(VideoViewHolder vh, int position) {
        MediaItem item = items.get(position);


        // Extracts a micro-size frame on the calling thread during bind, so every row that comes
        // into view decodes its video right then. When extraction fails, the call returns null and
        // setImageBitmap(null) below clears the icon.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(item.getPath(), MediaStore.Images.Thumbnails.MICRO_KIND);

        // A FileItem is created on every bind, only to reuse its name, date and size formatting.
        FileItem videoItem = new FileItem(new File (item.getPath()),context);
        final boolean isDirectory = videoItem.getFile().isDirectory();
        vh.iconView.setImageBitmap(bitmap);

        vh.primaryView.setText(videoItem.getName());
        vh.secondaryView.setText(videoItem.getFormattedModificationDate(context));
        // A directory path shows an empty size column.
        vh.tertiaryView.setText(isDirectory ? "" : videoItem.getFormattedSize(context, false));
    }



    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.video_list_item_view, parent, false);
        VideoViewHolder vh = new VideoViewHolder(v);
        return vh;
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        /**
         * These initializers run after the super constructor, so itemView is already the inflated
         * row. The constructor then looks up primaryView again with the same id.
         */
        private ImageView iconView = (ImageView) itemView.findViewById(R.id.icon);
        private TextView primaryView = (TextView) itemView.findViewById(R.id.primary_info);
        TextView secondaryView;
        private TextView tertiaryView;

        public VideoViewHolder(View itemView) {
            super(itemView);


            primaryView = (TextView) itemView.findViewById(R.id.primary_info);
            secondaryView = (TextView) itemView.findViewById(R.id.secondary_info);
            tertiaryView = (TextView) itemView.findViewById(R.id.tertiary_info);
        }
    }}
