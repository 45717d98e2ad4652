/*
 * RecyclerView adapter for image media items that shows name, size, a shortened date and a
 * thumbnail loaded by Glide from the file. The holder caches the four views, and each bind either
 * loads the file into the thumbnail or clears it. The constructor takes an ImagesActivity but
 * keeps it only as a Context for Glide, so Glide requests follow that context.
 */
package com.velvatra.controlbyvoice.android.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import app.media.data.model.file.MediaItem;

import com.velvatra.control.byvoice.all.R;
import com.velvatra.controlbyvoice.android.activities.catagoryActivities.ImagesActivity;

import java.io.File;
import java.util.List;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ImageViewHolder> {


    private List<MediaItem> items;
    /**
     * Used only for Glide.with, which ties loads to the lifecycle of this context.
     */
    Context context;

    public ImageListAdapter(List<MediaItem> items, ImagesActivity context){
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }



    @Override
    public void onBindViewHolder(ImageViewHolder vh, int position) {
        MediaItem item = items.get(position);
        vh.nameView.setText(item.getName());
        vh.sizeView.setText(item.getSize());
        // Keeps the first 19 characters of the date string. Shorter strings throw
        // StringIndexOutOfBoundsException.
        vh.createdView.setText(item.getDate().substring(0,19));
        File file = new File(item.getPath());
        // The existence check runs on every bind, so a file deleted since the list was built gets
        // no load attempt.
        if (file.exists()) {
            // Glide loads off the main thread and cancels an earlier load into the same view, so
            // fast scrolling does not mix up thumbnails.
            Glide.with(context)
                    .load(Uri.fromFile(file))
                    .into(vh.thumbnailView);
        } else {
            // A recycled row drops the thumbnail of the item it showed before.
            Glide.with(context).clear(vh.thumbnailView);
        }



        }



    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.images_list_item_view, parent, false);
        ImageViewHolder vh = new ImageViewHolder(v);
        return vh;
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {

    public TextView nameView;

    public TextView sizeView;

    public TextView createdView;

    public ImageView thumbnailView;

    public ImageViewHolder(View itemView) {
            super(itemView);

        nameView = itemView.findViewById(R.id.file_name);
        createdView = itemView.findViewById(R.id.file_created);
         thumbnailView = itemView.findViewById(R.id.icon);
        sizeView = itemView.findViewById(R.id.file_size);
        }
}}
