/*
 * RecyclerView adapter for a list of path strings, shown as file rows through PathViewHolder, with
 * clicks sent to one listener. updatePaths swaps in a new list and picks the notification from the
 * first index where the old and new lists differ. Only growth at the end gets a range insert;
 * every other change gets a full refresh.
 */
package com.velvatra.controlbyvoice.android.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velvatra.controlbyvoice.android.util.FileOperations;

import java.util.Collections;
import java.util.List;

public class PathListAdapter extends RecyclerView.Adapter<PathViewHolder> {

    /**
     * Starts as an empty list, so getItemCount returns 0 before the first updatePaths call.
     */
    private List<String> paths = Collections.emptyList();
    private FileItemViewHolder.ItemClickListener listener;

    public PathListAdapter(FileItemViewHolder.ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public PathViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PathViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(PathViewHolder holder, int position) {
        holder.bind(paths.get(position), listener);
    }

    public void updatePaths(List<String> paths) {
        // When this returns -1, the list is left as it was and no notification is sent.
        int firstDifference = FileOperations.firstDifference(this.paths, paths);

        if (firstDifference != -1) {
            int oldSize = this.paths.size();
            // The new list is kept by reference, not copied.
            this.paths = paths;

            // Old list of 3 paths, new list of 5 with the same first 3: the difference is at 3,
            // which equals the old size, so notifyItemRangeInserted(3, 2) animates just the two
            // new rows.
            if (firstDifference == oldSize) {
                notifyItemRangeInserted(firstDifference, paths.size() - oldSize);
            } else {
                notifyDataSetChanged();
            }

        }
    }
}
