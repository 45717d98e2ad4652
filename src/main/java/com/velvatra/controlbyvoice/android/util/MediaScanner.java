package com.velvatra.controlbyvoice.android.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.util.List;

/**
 * Tells the media store about files that were created, changed, moved or deleted.
 */
public final class MediaScanner {

    private MediaScanner() {
    }

    public static void scanFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    /**
     * Scans the folder and everything below it.
     */
    public static void scanDirectory(Context context, File directory) {
        scanPaths(context, FileUtils.listPaths(directory));
    }

    public static void scanPaths(Context context, List<String> paths) {
        if (paths.isEmpty()) {
            return;
        }
        MediaScannerConnection.scanFile(context, paths.toArray(new String[0]), null, null);
    }

    /**
     * Adds the path of the file and of everything below it to paths.
     */
    public static void collectPaths(List<String> paths, File file) {
        paths.addAll(FileUtils.listPaths(file));
    }

    /**
     * Rescans the files of a folder that now holds a .nomedia file, so the media store drops them.
     */
    public static void exclude(Context context, File directory) {
        scanDirectory(context, directory);
    }

    /**
     * Rescans the files of a folder whose .nomedia file is gone, so the media store lists them
     * again.
     */
    public static void include(Context context, File directory) {
        scanDirectory(context, directory);
    }
}
