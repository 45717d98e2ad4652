/*
 * RecyclerView adapter that shows one row per media item from a list it is given, with name, size
 * and a shortened date. The holder looks up the row's views once, and onBindViewHolder fills them
 * for each position. The adapter keeps a reference to the list and does not copy it, so any change
 * to that list needs a notify call from the caller.
 */
package com.velvatra.controlbyvoice.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import app.media.data.model.file.MediaItem;

import com.velvatra.control.byvoice.all.R;

import java.util.List;

public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.AudioViewHolder> {


    private List<MediaItem> items;

    public AudioListAdapter(List<MediaItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }



    @Override
    public void onBindViewHolder(AudioViewHolder vh, int position) {
        MediaItem item = items.get(position);
        vh.nameView.setText(item.getName());
        vh.sizeView.setText(item.getSize());
        // Keeps only the first 19 characters of the date string. A string shorter than 19
        // characters throws StringIndexOutOfBoundsException here.
        vh.createdView.setText(item.getDate().substring(0,19));


        }



    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.audio_list_item_view, parent, false);
        AudioViewHolder vh = new AudioViewHolder(v);
        return vh;
    }

    /**
     * Looks up the row views once per inflated layout, so binding does no view lookups.
     */
    public class AudioViewHolder extends RecyclerView.ViewHolder {

    public TextView nameView;

    public TextView sizeView;

    public TextView createdView;



    public AudioViewHolder(View itemView) {
            super(itemView);

        nameView = itemView.findViewById(R.id.file_name);
        createdView = itemView.findViewById(R.id.file_created);
        ImageView iconView = itemView.findViewById(R.id.icon);
        sizeView = itemView.findViewById(R.id.file_size);
        }
}}
