/*
 * File row holder for PathListAdapter that shows the full path in place of the modification date.
 */
package com.velvatra.controlbyvoice.android.adapters;

import android.view.ViewGroup;

public class PathViewHolder extends FileItemViewHolder {

    PathViewHolder(ViewGroup parent) {
        super(parent);

    }

    @Override
    void bind(String path, FileItemViewHolder.ItemClickListener listener) {
        super.bind(path, listener);
        // Runs after super.bind so that it replaces the date text that bind wrote.
        secondaryView.setText(path);

    }
}
