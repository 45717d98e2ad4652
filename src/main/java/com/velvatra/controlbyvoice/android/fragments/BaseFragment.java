/*
 * Shows one directory as a list of FileItem rows, folders first and then by name. onCreate picks
 * the directory from saved state, then from the arguments, then the external storage root.
 * onViewCreated attaches the adapter, registers the fragment in a static set and loads the list.
 * refresh reads the directory into the items list behind the adapter, flips between the loading,
 * list and empty pages, then calls the hooks. notifyChanged posts to the main thread and reloads
 * each registered fragment that shows the changed directory; onDestroyView removes the fragment
 * from the set.
 */
package com.velvatra.controlbyvoice.android.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;

import com.velvatra.control.byvoice.all.R;
import com.velvatra.controlbyvoice.android.adapters.FileListAdapter;

import lib.files.core.model.item.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A list of the files of one directory. Subclasses get the loaded rows through listAdapter and
 * react to the hooks called after each load.
 */
public class BaseFragment extends ListFragment {

    /**
     * Argument and saved-state key of the directory shown.
     */
    public static final String EXTRA_PATH = "org.openintents.extra.DIR_PATH";

    /**
     * Fragments whose view exists; only touched on the main thread.
     */
    private static final Set<BaseFragment> liveFragments = new HashSet<>();
    /**
     * Lets notifyChanged be called from worker threads while liveFragments is only read and
     * changed on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Folders sort before files whatever their names, and names within each group compare ignoring
     * case, so folder "zoo" comes before file "a.txt" and "apple" comes before "Banana".
     */
    private static final Comparator<FileItem> FOLDERS_FIRST_BY_NAME = new Comparator<FileItem>() {
        @Override
        public int compare(FileItem a, FileItem b) {
            boolean aDir = a.getFile().isDirectory();
            boolean bDir = b.getFile().isDirectory();
            if (aDir != bDir) {
                return aDir ? -1 : 1;
            }
            return a.getFile().getName().compareToIgnoreCase(b.getFile().getName());
        }
    };

    protected FileListAdapter listAdapter;
    /**
     * The same list the adapter was built with; refresh refills it in place and notifies the
     * adapter.
     */
    private final List<FileItem> items = new ArrayList<>();
    private File path;

    public static class Permissions {
        public static boolean hasStorageAccess(Activity activity) {
            return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Makes every list that shows the given directory load it again. Callable from any thread.
     */
    public static void notifyChanged(Context context, final File dir) {
        if (dir == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Loops over a copy so a fragment added or removed during a refresh does not break
                // the iteration.
                for (BaseFragment fragment : new ArrayList<>(liveFragments)) {
                    // Matches the exact absolute path only, so a change in a subfolder does not
                    // reload its parent.
                    if (fragment.getPath().equals(dir.getAbsolutePath())) {
                        fragment.refresh();
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String start = null;
        // Saved state wins over the arguments, so after recreation the fragment returns to the
        // last directory it showed, even one set later by setPath.
        if (savedInstanceState != null) {
            start = savedInstanceState.getString(EXTRA_PATH);
        } else if (getArguments() != null) {
            start = getArguments().getString(EXTRA_PATH);
        }
        path = start != null ? new File(start) : Environment.getExternalStorageDirectory();
        listAdapter = new FileListAdapter(items);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListAdapter(listAdapter);
        // A fragment is registered only once its view exists, which refresh needs.
        liveFragments.add(this);
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        onVisibilityChanged(true);
    }

    @Override
    public void onPause() {
        onVisibilityChanged(false);
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onVisibilityChanged(!hidden);
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the view goes, so notifyChanged stops reaching it.
        liveFragments.remove(this);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_PATH, getPath());
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        onItemClick(l, v, position, id);
    }

    public void onItemClick(AbsListView absListView, View view, int position, long id) {
    }

    public String getPath() {
        return path.getAbsolutePath();
    }

    /**
     * Does not reload; call refresh to show the new directory.
     */
    public void setPath(File path) {
        this.path = path;
    }

    /**
     * Loads the current directory, folders first and then by name, and shows the list, or the
     * empty page when it holds nothing.
     */
    public void refresh() {
        View view = getView();
        // Before onViewCreated or after onDestroyView there is nothing to show, so nothing loads.
        if (view == null) {
            return;
        }
        ViewFlipper flipper = (ViewFlipper) view.findViewById(R.id.flipper);
        flipper.setDisplayedChild(flipper.indexOfChild(view.findViewById(R.id.loading_page)));

        List<FileItem> loaded = new ArrayList<>();
        // listFiles gives null when path is not a readable directory; the list then stays empty
        // and the empty page shows.
        File[] files = path.listFiles();
        if (files != null) {
            Context context = requireContext();
            for (File file : files) {
                loaded.add(new FileItem(file, context));
            }
        }
        Collections.sort(loaded, FOLDERS_FIRST_BY_NAME);
        // Sorted before the swap; the list is refilled rather than replaced because the adapter
        // keeps a reference to it.
        items.clear();
        items.addAll(loaded);
        listAdapter.notifyDataSetChanged();

        View page = items.isEmpty() ? view.findViewById(R.id.empty_page) : view.findViewById(android.R.id.list);
        flipper.setDisplayedChild(flipper.indexOfChild(page));

        // Hook order: onDataLoaded first, then onVisibilityChanged(true) only while resumed, then
        // onUserVisibilityChanged with the current visibility.
        onDataLoaded();
        if (isResumed()) {
            onVisibilityChanged(true);
        }
        onUserVisibilityChanged(isVisible());
    }

    /**
     * True when the current folder holds a ".nomedia" file.
     */
    protected boolean isExcludedFromMediaScan() {
        return new File(path, ".nomedia").exists();
    }

    /**
     * True when a folder above the current one holds a ".nomedia" file.
     */
    protected boolean isMediaScanBlocked() {
        // Starts at the parent, since the folder itself is checked by isExcludedFromMediaScan; for
        // /a/b/c it checks /a/b, then /a, then /.
        for (File parent = path.getAbsoluteFile().getParentFile(); parent != null; parent = parent.getParentFile()) {
            if (new File(parent, ".nomedia").exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the current folder lies on external storage, the part the media scanner reads.
     */
    protected boolean isMediaScanAvailable() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String current = getPath();
        // The separator keeps a sibling that shares the prefix from matching: root
        // /storage/emulated/0 accepts /storage/emulated/0/DCIM but not /storage/emulated/01.
        return current.equals(root) || current.startsWith(root + File.separator);
    }

    protected void onDataLoaded() {
    }

    protected void onVisibilityChanged(boolean visible) {
    }

    protected void onUserVisibilityChanged(boolean primary) {
    }

    protected void onBackPressed() {
    }
}
