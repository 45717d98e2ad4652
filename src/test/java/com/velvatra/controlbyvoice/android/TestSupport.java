package com.velvatra.controlbyvoice.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Shared steps of the tests: files for a try, waiting for the tasks, menus, texts on screen. */
public final class TestSupport {

    /** External storage of the tries: the phone's path, which FileListFragment names. */
    public static final String STORAGE = "/storage/emulated/0";

    private TestSupport() {
    }

    /**
     * Points external storage at STORAGE, emptied. One fixed folder for every test, because
     * FileProvider keeps the roots it first saw for the whole run.
     */
    public static File storage() {
        File root = new File(STORAGE);
        delete(root);
        root.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        return root;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static File file(String relative, String content) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), relative);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        return file;
    }

    public static File dir(String relative) {
        File dir = new File(Environment.getExternalStorageDirectory(), relative);
        dir.mkdirs();
        return dir;
    }

    /** Runs the main looper until the background tasks (AsyncTask.SERIAL_EXECUTOR) are done. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch latch = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(latch::countDown);
            latch.await(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Builds the activity's options menu the way the host does and prepares it. */
    public static Menu optionsMenu(Activity activity) {
        Menu menu = new PopupMenu(activity, new View(activity)).getMenu();
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    public static boolean selectOption(Activity activity, int itemId) {
        Menu menu = optionsMenu(activity);
        MenuItem item = menu.findItem(itemId);
        return activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
    }

    /** The texts of the shown TextViews below the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
