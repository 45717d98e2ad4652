package com.velvatra.controlbyvoice.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Toast;

import com.velvatra.control.byvoice.all.R;
import com.velvatra.controlbyvoice.android.fragments.FileListFragment;

import java.io.File;
import java.util.List;

import lib.files.core.model.item.FileItem;

/**
 * Helpers of the file list: sharing, navigation direction, scroll restore and path comparison.
 */
public final class FileOperations {

    private FileOperations() {
    }

    /**
     * Offers the file to the app the user picks from a chooser.
     */
    public static void shareFile(FileItem item, Activity activity) {
        String mimeType = FileUtils.getMimeType(item.getFile());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType != null ? mimeType : "*/*");
        intent.putExtra(Intent.EXTRA_STREAM, FileUtils.getUri(item));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.send_to)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.send_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 1 when to lies below from (into a sub-folder), -1 when to lies above from (to a parent),
     * 0 otherwise.
     */
    public static int getNavigationDirection(File from, File to) {
        String fromPath = from.getAbsolutePath();
        String toPath = to.getAbsolutePath();
        if (isBelow(toPath, fromPath)) {
            return 1;
        }
        if (isBelow(fromPath, toPath)) {
            return -1;
        }
        return 0;
    }

    private static boolean isBelow(String path, String ancestor) {
        String prefix = ancestor.endsWith(File.separator) ? ancestor : ancestor + File.separator;
        return !path.equals(ancestor) && path.startsWith(prefix);
    }

    /**
     * Puts the row of the saved position back at its saved offset from the top.
     */
    public static void scrollTo(ListView listView, FileListFragment.ScrollPosition position, boolean smooth) {
        if (smooth) {
            listView.smoothScrollToPositionFromTop(position.position, position.offset);
        } else {
            listView.setSelectionFromTop(position.position, position.offset);
        }
    }

    /**
     * -1 when both lists are equal; otherwise the index of the first element that differs, which
     * is the shorter list's size when one list extends the other.
     */
    public static int firstDifference(List<String> oldList, List<String> newList) {
        int common = Math.min(oldList.size(), newList.size());
        for (int i = 0; i < common; i++) {
            if (!oldList.get(i).equals(newList.get(i))) {
                return i;
            }
        }
        return oldList.size() == newList.size() ? -1 : common;
    }

    /**
     * The last segment of a path such as a zip entry name ("dir/sub/a.txt" gives "a.txt").
     */
    public static String getFileName(String entryPath) {
        String path = entryPath;
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
