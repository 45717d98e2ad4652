package com.velvatra.controlbyvoice.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.velvatra.control.byvoice.all.R;
import com.velvatra.controlbyvoice.android.FileManagerApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lib.files.core.model.item.FileItem;

/**
 * File helpers shared by the tasks and the file list.
 */
public final class FileUtils {

    public static final String AUTHORITY = "com.velvatra.controlbyvoice.fileprovider";

    private FileUtils() {
    }

    /**
     * The file named name in dir, or, when that name is taken, the first free one of
     * "a (1).txt", "a (2).txt", ... (folders: "x (1)", "x (2)", ...).
     */
    public static File resolveTarget(Context context, File dir, String name) {
        File target = new File(dir, name);
        if (!target.exists()) {
            return target;
        }
        String base = name;
        String extension = "";
        int dot = name.lastIndexOf('.');
        if (!target.isDirectory() && dot > 0) {
            base = name.substring(0, dot);
            extension = name.substring(dot);
        }
        for (int i = 1; ; i++) {
            target = new File(dir, base + " (" + i + ")" + extension);
            if (!target.exists()) {
                return target;
            }
        }
    }

    /**
     * Counts the regular files in the trees of the items.
     */
    public static int countFiles(List<FileItem> items) {
        int count = 0;
        for (FileItem item : items) {
            count += countFiles(item.getFile());
        }
        return count;
    }

    private static int countFiles(File file) {
        if (file.isFile()) {
            return 1;
        }
        int count = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                count += countFiles(child);
            }
        }
        return count;
    }

    /**
     * The path of the file and of everything below it.
     */
    public static List<String> listPaths(File file) {
        List<String> paths = new ArrayList<>();
        addPaths(paths, file);
        return paths;
    }

    private static void addPaths(List<String> paths, File file) {
        paths.add(file.getAbsolutePath());
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                addPaths(paths, child);
            }
        }
    }

    /**
     * Deletes the file or the folder with everything in it. True when it is gone.
     */
    public static boolean deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        return file.delete();
    }

    /**
     * Creates the empty file; true when it was created.
     */
    public static boolean tryCreateFile(File file) {
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isZipArchive(File file) {
        return file.isFile() && file.getName().toLowerCase(Locale.ROOT).endsWith(".zip");
    }

    public static String getNameWithoutExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The MIME type of the file's extension, or null when it has none or it is unknown.
     */
    public static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        String extension = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public static boolean isImage(File file) {
        String mimeType = getMimeType(file);
        return mimeType != null && mimeType.startsWith("image/");
    }

    /**
     * Opens the file in the app the user picks for its type.
     */
    public static void openFile(FileItem item, Activity activity) {
        String mimeType = getMimeType(item.getFile());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUri(item), mimeType != null ? mimeType : "*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.no_app_to_open, Toast.LENGTH_SHORT).show();
        }
    }

    public static Uri getUri(FileItem item) {
        return FileProvider.getUriForFile(FileManagerApplication.getInstance(), AUTHORITY, item.getFile());
    }
}
