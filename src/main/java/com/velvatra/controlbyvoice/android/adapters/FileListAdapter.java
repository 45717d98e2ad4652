/*
 * ListView adapter for a list of FileItem objects that uses the view-holder pattern through a
 * FileItemViews tag. getView reuses convertView when it can, and createView inflates a row and
 * stores its child views in the tag only when it cannot. Each bind cancels any pending thumbnail
 * task on the icon view, sets the type icon and texts, and then starts a new thumbnail load.
 */
package com.velvatra.controlbyvoice.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velvatra.control.byvoice.all.R;
import lib.files.core.model.item.FileItem;
import com.velvatra.controlbyvoice.android.util.ThumbnailLoader;
import com.velvatra.controlbyvoice.android.ui.FileItemViews;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FileListAdapter extends BaseAdapter {

	public interface FileListItemListener {
	}

	private int layoutId = R.layout.item_filelist;
	private List<FileItem> items;

	public FileListAdapter(List<FileItem> items) {
		this.items = items;
	}

	private View createView(Context context) {
		// Inflated with a null root, so the row's own layout parameters are not applied from a
		// parent.
		View view = LayoutInflater.from(context).inflate(layoutId, null);
		FileItemViews fiv = new FileItemViews();
		fiv.iconView = view.findViewById(R.id.icon);
		fiv.primaryView = view.findViewById(R.id.primary_info);
		fiv.secondaryView = view.findViewById(R.id.secondary_info);
		fiv.tertiaryView = view.findViewById(R.id.tertiary_info);
		// getView reads this tag back instead of calling findViewById on every bind.
		view.setTag(fiv);
		return view;
	}

	public void setClickListener(FileListItemListener listener) {
	}

	// ** BaseAdapter ** //

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		// Returns null outside the list range. getView does no such check and throws for a bad
		// position.
		if (0 <= pos && pos < items.size()) {
			return items.get(pos);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// The id is the position. Together with hasStableIds true, this means ids shift when items
		// are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileItem item = items.get(position);
		if (convertView == null) {
			convertView = createView(parent.getContext());
		}
		FileItemViews fiv = (FileItemViews)convertView.getTag();
		// A recycled view may still have a thumbnail load running for its old item. Cancelling it
		// stops that image from arriving after the new item is bound.
		ImageLoader.getInstance().cancelDisplayTask(fiv.iconView);
		fiv.iconView.setImageDrawable(item.getIcon());
		fiv.primaryView.setText(item.getName());
		fiv.secondaryView.setText(item.getFormattedModificationDate(convertView.getContext()));
		fiv.tertiaryView.setText(item.getFile().isDirectory() ? "" : item.getFormattedSize(convertView.getContext(), false));
		ThumbnailLoader.loadThumbnail(item, fiv.iconView);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
}
