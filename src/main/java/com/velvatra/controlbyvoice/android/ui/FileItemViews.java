package com.velvatra.controlbyvoice.android.ui;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one file row, kept in the row view's tag by FileListAdapter.
 */
public class FileItemViews {
    public ImageView iconView;
    public TextView primaryView;
    public TextView secondaryView;
    public TextView tertiaryView;
}
