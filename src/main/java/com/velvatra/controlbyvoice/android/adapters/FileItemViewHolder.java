/*
 * ViewHolder that shows one file system path as a row with icon, name, modification date and size,
 * and reports clicks to a listener. The constructor inflates the row layout and gives it the
 * theme's list selector background. bind builds a FileItem from the path and fills the row.
 * PathListAdapter creates and binds these holders through the PathViewHolder subclass.
 */
package com.velvatra.controlbyvoice.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvatra.control.byvoice.all.R;
import lib.files.core.model.item.FileItem;
import com.velvatra.controlbyvoice.android.ui.ThemeHelper;
import com.velvatra.controlbyvoice.android.util.ThumbnailLoader;

import java.io.File;

public class FileItemViewHolder extends RecyclerView.ViewHolder {

    public interface ItemClickListener {
        void onItemClick(View view, FileItem item);
    }

    /**
     * These initializers run after the super constructor has set itemView, so the lookups find the
     * views of the inflated row.
     */
    private ImageView iconView = itemView.findViewById(R.id.icon);
    private TextView primaryView = itemView.findViewById(R.id.primary_info);
    /**
     * Left package-private so PathViewHolder can overwrite the text after bind.
     */
    TextView secondaryView = itemView.findViewById(R.id.secondary_info);
    private TextView tertiaryView = itemView.findViewById(R.id.tertiary_info);

    FileItemViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filelist, parent, false));
        // Resolves the theme attribute to a drawable resource, so the row shows the list
        // selector's pressed and checked states.
        int bgResId = ThemeHelper.resolveAttrResource(parent.getContext(), android.R.attr.listChoiceBackgroundIndicator);
        itemView.setBackgroundResource(bgResId);
    }

    void bind(final String path, final ItemClickListener listener) {
        Context context = itemView.getContext();
        final FileItem item = new FileItem(new File(path), context);
        final boolean isDirectory = item.getFile().isDirectory();

        primaryView.setText(item.getName());
        secondaryView.setText(item.getFormattedModificationDate(context));
        // Directories show an empty size column.
        tertiaryView.setText(isDirectory ? "" : item.getFormattedSize(context, false));
        // The type icon is shown first. ThumbnailLoader may then replace it with a thumbnail of
        // the file.
        iconView.setImageDrawable(item.getIcon());

        ThumbnailLoader.loadThumbnail(item, iconView);
        // The listener is called on click, not during bind, so a null listener fails only when the
        // row is tapped.
        itemView.setOnClickListener(view -> listener.onItemClick(itemView, item));

    }
}
