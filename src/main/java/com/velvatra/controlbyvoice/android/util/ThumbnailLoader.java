package com.velvatra.controlbyvoice.android.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.velvatra.control.byvoice.all.R;

import lib.files.core.model.item.FileItem;

/**
 * Shows the picture of image files in place of their type icon.
 */
public final class ThumbnailLoader {

    private static DisplayImageOptions options;

    private ThumbnailLoader() {
    }

    /**
     * The image loader's display options: kept in memory, the image type icon while loading.
     */
    public static DisplayImageOptions createLoaderOption(Context context) {
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.ic_type_image)
                .showImageOnFail(R.drawable.ic_type_image)
                .build();
        return options;
    }

    /**
     * Loads the picture of an image file into the view; other rows keep the icon already set.
     */
    public static void loadThumbnail(FileItem item, ImageView view) {
        if (item.getFile().isFile() && FileUtils.isImage(item.getFile())) {
            if (options == null) {
                createLoaderOption(view.getContext());
            }
            ImageLoader.getInstance().displayImage("file://" + item.getFile().getAbsolutePath(), view, options);
        }
    }
}
