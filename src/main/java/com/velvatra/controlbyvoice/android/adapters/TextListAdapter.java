/*
 * RecyclerView adapter that lists media items by name only, in the apk_list_item_view row layout.
 * The holder caches the name view, and each bind sets only that text.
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

public class TextListAdapter extends RecyclerView.Adapter<TextListAdapter.TextViewHolder> {


    /**
     * Held by reference, so changes to the caller's list need a notify call before the rows
     * reflect them.
     */
    private List<MediaItem> items;

    public TextListAdapter(List<MediaItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }



    @Override
    public void onBindViewHolder(TextViewHolder vh, int position) {
        MediaItem item = items.get(position);
        // Only the name is bound. The row's icon keeps whatever the layout defines.
        vh.nameView.setText(item.getName());


        }



    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.apk_list_item_view, parent, false);
        TextViewHolder vh = new TextViewHolder(v);
        return vh;
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {

    public TextView nameView;


    public TextViewHolder(View itemView) {
            super(itemView);

        nameView = itemView.findViewById(R.id.file_name);

        // Looked up but not stored, so binding never changes the icon.
        ImageView iconView = itemView.findViewById(R.id.icon);
        }
}}
