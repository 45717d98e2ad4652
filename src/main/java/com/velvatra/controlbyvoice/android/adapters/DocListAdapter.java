/*
 * RecyclerView adapter that lists document media items by name and picks an icon from the end of
 * the lower-cased file name. The holder caches the name and icon views. Each bind sets the icon in
 * every branch, so a recycled row never keeps the icon of the item it showed before.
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

public class DocListAdapter extends RecyclerView.Adapter<DocListAdapter.DocViewHolder> {


    private List<MediaItem> items;

    public DocListAdapter(List<MediaItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }



    @Override
    public void onBindViewHolder(DocViewHolder vh, int position) {
        MediaItem item = items.get(position);
        // The name is lower-cased first, so "REPORT.PDF" also matches. The test looks only at the
        // last letters, with no dot, so a name like "mypdf" gets the PDF icon as well.
        if (item.getName().toLowerCase().endsWith("pdf")) {
            vh.iconView.setImageResource(R.drawable.ic_pdf);
        }
        else if (item.getName().toLowerCase().endsWith("doc")) {
            // A ".docx" name does not end with "doc", so "notes.docx" falls through to the plain
            // file icon.
            vh.iconView.setImageResource(R.drawable.ic_doc);
        }
        else if ((item.getName().toLowerCase().endsWith("ppt")) || (item.getName().toLowerCase().endsWith("pptx"))) {
            vh.iconView.setImageResource(R.drawable.ic_ppt);
        }
        else {
            // Other documents take the layout's plain file icon, also in a recycled row.
            vh.iconView.setImageResource(R.drawable.media_file);
        }
        vh.nameView.setText(item.getName());



    }



    @Override
    public DocViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.doc_list_item_view, parent, false);
        DocViewHolder vh = new DocViewHolder(v);
        return vh;
    }

    public class DocViewHolder extends RecyclerView.ViewHolder {

    public TextView nameView;

    public ImageView iconView;

    public DocViewHolder(View itemView) {
            super(itemView);

        nameView = itemView.findViewById(R.id.file_name);

         iconView = itemView.findViewById(R.id.icon);

        }
}}
