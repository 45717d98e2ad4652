/*
 * Browses a storage directory, with a home screen of category shortcuts, a path label and a row of
 * file actions driven by list multi-selection. The PathView also serves as the FileBrowser, and
 * its directory changes come back through openFileItem and openFolder, which save the scroll
 * position, start the animated transition, set the path and refresh. A long press starts a modal
 * action mode whose listener shows or hides the action-row buttons by selection count and file
 * type; those buttons reach onClick, which passes work to the app-wide AppRepository clipboard, to
 * dialogs targeted at this fragment, to ZipService or to share intents. After each navigation the
 * home icons, the home and create-folder menu items, the new-folder button and the path label are
 * reset by hand against the fixed path /storage/emulated/0. Scroll positions live in a static map
 * keyed by directory path, so they outlast a single fragment instance.
 */
package com.velvatra.controlbyvoice.android.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import lib.dialog.alert.Dialogs;
import lib.files.core.model.item.FileItem;

import com.velvatra.control.byvoice.all.R;
import com.velvatra.controlbyvoice.android.FileManagerApplication;
import com.velvatra.controlbyvoice.android.activities.AboutActivity;
import com.velvatra.controlbyvoice.android.activities.PreferenceActivity;
import com.velvatra.controlbyvoice.android.activities.SearchActivity;
import com.velvatra.controlbyvoice.android.activities.catagoryActivities.AppsActivity;
import com.velvatra.controlbyvoice.android.activities.catagoryActivities.AudiosActivity;
import com.velvatra.controlbyvoice.android.activities.catagoryActivities.DocumentsActivity;
import com.velvatra.controlbyvoice.android.activities.catagoryActivities.ImagesActivity;
import com.velvatra.controlbyvoice.android.activities.catagoryActivities.VideosActivity;
import com.velvatra.controlbyvoice.android.adapters.FileListAdapter;
import com.velvatra.controlbyvoice.android.ads.InterstitialAdManager;
import com.velvatra.controlbyvoice.android.dialogs.CompressDialog;
import com.velvatra.controlbyvoice.android.dialogs.CompressSingleDialog;
import com.velvatra.controlbyvoice.android.dialogs.DeleteDialog;
import com.velvatra.controlbyvoice.android.dialogs.DeleteSingleDialog;
import com.velvatra.controlbyvoice.android.dialogs.NewFolderDialog;
import com.velvatra.controlbyvoice.android.dialogs.RenameDialog;
import com.velvatra.controlbyvoice.android.data.AppRepository;
import com.velvatra.controlbyvoice.android.util.FileOperations;
import com.velvatra.controlbyvoice.android.util.FileUtils;
import com.velvatra.controlbyvoice.android.util.Logger;
import com.velvatra.controlbyvoice.android.util.MediaScanner;
import com.velvatra.controlbyvoice.android.provider.BookmarkProvider;
import com.velvatra.controlbyvoice.android.service.ZipService;
import com.velvatra.controlbyvoice.android.ui.ActionModeHelper;
import com.velvatra.controlbyvoice.android.ui.FileBrowser;
import com.velvatra.controlbyvoice.android.ui.widget.AnimatedFileListContainer;
import com.velvatra.controlbyvoice.android.ui.widget.PathView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * getPath, setPath, refresh, getListView, getListAdapter and listAdapter are inherited, and this
 * class builds the browsing, selection and home-screen behaviour on top of them.
 */
public class FileListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Static, so every instance of this fragment shares the saved offsets for the life of the
     * process. Keys are the directory path from getPath(). This class only puts and reads entries
     * and never removes them, so a later save for the same path overwrites the earlier one.
     */
    private static HashMap<String, ScrollPosition> scrollPositions = new HashMap();
    /**
     * Written on each prepare of the action mode: true when exactly one row was checked, false for
     * any other count. Being public and static, it can be read without a fragment reference.
     */
    public static boolean singleItemChecked = false;
    /**
     * Counts delayed launches of the images, music, videos and documents screens. Reaching 2
     * offers an interstitial and resets the counter to 0.
     */
    int clickCount;
    LinearLayout actionsLayout;
    private FileBrowser fileBrowser;
    PathView pathView;
    ImageView newFolderButton;
    TextView pathText;
    private AnimatedFileListContainer animatedContainer;
    private ActionMode actionMode;
    /**
     * Checked in enableMultiChoice. When it is false, the list keeps its default choice mode and
     * no options menu is requested.
     */
    private boolean choiceModeEnabled = true;
    /**
     * Holds the direction of the last folder transition, as returned by
     * FileOperations.getNavigationDirection. onVisibilityChanged maps 1 to the forward finish, -1
     * to the backward finish and any other value to the plain finish.
     */
    private int animationDirection = 0;
    LinearLayout internalStorageLayout;
    LinearLayout mainStorageLayout;
    LinearLayout bookmarkLayout;
    TextView internalStorageText;
    LinearLayout downloadsLayout;
    RelativeLayout homeIconsLayout;
    ImageView imagesIcon;
    ImageView videosIcon;
    ImageView musicIcon;
    ImageView documentsIcon;
    LinearLayout appsLayout;
    /**
     * These two items are assigned only in onPrepareOptionsMenu, so the click, key and navigation
     * handlers that toggle them depend on the options menu having been prepared at least once.
     */
    MenuItem homeMenuItem;
    MenuItem createFolderMenuItem;
    LinearLayout shareLayout;
    LinearLayout deleteLayout;
    LinearLayout extractLayout;
    LinearLayout compressLayout;
    LinearLayout renameLayout;
    LinearLayout copyLayout;
    LinearLayout moveLayout;
    /**
     * Holds the item most recently targeted by a single-row action. Most onClick branches read it
     * again from the adapter just before they use it.
     */
    FileItem selectedFile;
    /**
     * Non-null only while onItemClick runs navigateTo, so a transition that openFolder starts
     * during that call can start from the tapped row.
     */
    private View clickedView;
    /**
     * Drives the modal selection mode. Creating it disables the browser, preparing it decides
     * which buttons of the action row show, and destroying it restores the browser and hides the
     * row. The mode's own menu is cleared on every prepare, and the actions live in the layout row
     * instead.
     */
    private AbsListView.MultiChoiceModeListener multiChoiceListener = new AbsListView.MultiChoiceModeListener() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The mode is kept so clearSelection can finish it from outside. The browser stays
            // disabled and ActionModeHelper stays flagged active for the length of the mode, and
            // onDestroyActionMode undoes both.
            FileListFragment.this.actionMode = mode;
            FileListFragment.this.fileBrowser.setEnabled(false);
            ActionModeHelper.setActionModeActive(FileListFragment.this.getActivity(), true);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // A prepare can arrive after the view is gone. Returning false then leaves the layout
            // fields untouched.
            if (FileListFragment.this.getView() == null) {
                return false;
            }
            menu.clear();
            // For exactly one checked row, every action starts visible. Share is then hidden for a
            // directory, and Compress is swapped for Extract on a zip archive. The path label is
            // hidden while the row is shown.
            if (FileListFragment.this.getListView().getCheckedItemCount() == 1) {
                FileListFragment.singleItemChecked = true;
                // getSelectedPosition treats the first checked id as the adapter position. A null
                // item aborts the prepare before any visibility is changed.
                FileItem selectedFile = (FileItem) FileListFragment.this.getListAdapter().getItem(FileListFragment.this.getSelectedPosition());
                if (selectedFile == null) {
                    return false;
                }
                File file = selectedFile.getFile();
                FileListFragment.this.actionsLayout.setVisibility(View.VISIBLE);
                FileListFragment.this.moveLayout.setVisibility(View.VISIBLE);
                FileListFragment.this.copyLayout.setVisibility(View.VISIBLE);
                FileListFragment.this.renameLayout.setVisibility(View.VISIBLE);
                FileListFragment.this.bookmarkLayout.setVisibility(View.VISIBLE);
                FileListFragment.this.compressLayout.setVisibility(View.VISIBLE);
                FileListFragment.this.deleteLayout.setVisibility(View.VISIBLE);
                FileListFragment.this.shareLayout.setVisibility(View.VISIBLE);
                FileListFragment.this.extractLayout.setVisibility(View.GONE);
                FileListFragment.this.pathText.setVisibility(View.GONE);
                if (file.isDirectory()) {
                    FileListFragment.this.shareLayout.setVisibility(View.GONE);
                } else {
                    FileListFragment.this.shareLayout.setVisibility(View.VISIBLE);
                }
                // Extract and Compress are never both visible for one item: a zip archive offers
                // only Extract, and anything else offers only Compress.
                if (FileUtils.isZipArchive(file)) {
                    FileListFragment.this.extractLayout.setVisibility(View.VISIBLE);
                    FileListFragment.this.compressLayout.setVisibility(View.GONE);
                } else {
                    FileListFragment.this.extractLayout.setVisibility(View.GONE);
                    FileListFragment.this.compressLayout.setVisibility(View.VISIBLE);
                }
                return true;
            }
            FileListFragment.singleItemChecked = false;
            // Bookmark, Rename and Extract work on a single path, so they are hidden as soon as
            // more than one row is checked, and Compress takes the whole selection.
            FileListFragment.this.bookmarkLayout.setVisibility(View.GONE);
            FileListFragment.this.renameLayout.setVisibility(View.GONE);
            FileListFragment.this.extractLayout.setVisibility(View.GONE);
            FileListFragment.this.compressLayout.setVisibility(View.VISIBLE);
            // Starts true so that the AND in the loop can only clear it.
            boolean hasDirectoriesSelected = true;
            Iterator iterator = FileListFragment.this.getCheckedItems().iterator();
            while (iterator.hasNext()) {
                // This stays true only if every checked item is a directory, so one plain file
                // shows Share. With no checked items it also stays true.
                hasDirectoriesSelected &= ((FileItem) iterator.next()).getFile().isDirectory();
            }
            if (!hasDirectoriesSelected) {
                FileListFragment.this.shareLayout.setVisibility(View.VISIBLE);
                return true;
            }
            // Folders alone cannot be shared
            FileListFragment.this.shareLayout.setVisibility(View.GONE);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Checking every row fires onItemCheckedStateChanged once per row, which retitles and
            // invalidates the mode each time.
            if (item.getItemId() == R.id.menu_select_all) {
                for (int i = 0; i < FileListFragment.this.getListView().getCount(); i++) {
                    FileListFragment.this.getListView().setItemChecked(i, true);
                }
                return true;
            } else if (FileListFragment.this.getListView().getCheckedItemCount() != 1) {
                return FileListFragment.this.handleActionItem(mode, item);
            } else {
                FileListFragment.this.selectedFile = (FileItem) FileListFragment.this.getListAdapter().getItem(FileListFragment.this.getSelectedPosition());
                return FileListFragment.this.handleSingleItemAction(mode, item);
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Reverses onCreateActionMode and hides the action row. This runs whether the mode
            // ends through clearSelection, through an action, or when the list closes it after the
            // last row is unchecked.
            FileListFragment.this.actionMode = null;
            FileListFragment.this.fileBrowser.setEnabled(true);
            ActionModeHelper.setActionModeActive(FileListFragment.this.getActivity(), false);
            FileListFragment.this.actionsLayout.setVisibility(View.GONE);
            // The path bar hidden for a single selection shows again, except on the home screen.
            FileListFragment.this.pathText.setVisibility(FileListFragment.this.homeIconsLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // When the last row is unchecked the count is 0 and the title is left alone, because
            // the modal list ends the mode itself. Otherwise the title is the count, a space, then
            // the R.string.selected text; with 3 rows checked it starts with "3 ". invalidate then
            // reruns onPrepareActionMode so the action row follows the new count.
            if (FileListFragment.this.getListView().getCheckedItemCount() != 0) {
                mode.setTitle(FileListFragment.this.getListView().getCheckedItemCount() + " "
                        + FileListFragment.this.getString(R.string.selected));
                mode.invalidate();
            }
        }
    };
    private FileListAdapter.FileListItemListener adapterListener = new FileListAdapter.FileListItemListener() {};
    /**
     * Lets PathView ask for the host activity each time it needs one. getActivity() returns null
     * while the fragment is detached.
     */
    private PathView.ActivityProvider activityProvider = new PathView.ActivityProvider() {
        @Override
        public Activity getActivity() {
            return FileListFragment.this.getActivity();
        }
    };
    /**
     * Hides the current directory from media scanning by creating an empty .nomedia file in it.
     * createNewFile returns false when the file already exists, so excluding twice reports
     * error_media_scan. An IOException is logged and reports the same message. refresh runs on
     * success and on both failure paths.
     */
    private void excludeFromMediaScan() {
        int msgId;
        File nomediaFile = new File(this.fileBrowser.getCurrentDirectory(), ".nomedia");
        Toast toast;
        try {
            if (nomediaFile.createNewFile()) {
                // MediaScanner.exclude is told about the directory only after the marker file has
                // been created.
                MediaScanner.exclude(getActivity().getApplicationContext(), nomediaFile.getParentFile());
                msgId = R.string.media_library_removed;
                toast = Toast.makeText(getActivity(), getString(msgId), Toast.LENGTH_LONG);
            } else {
                msgId = R.string.error_media_scan;
                toast = Toast.makeText(getActivity(), getString(msgId), Toast.LENGTH_LONG);
            }
            toast.show();
        } catch (IOException e) {
            Logger.log(e);
            Toast.makeText(getActivity(), getString(R.string.error_media_scan), Toast.LENGTH_LONG).show();
        }
        refresh();
    }

    /**
     * Returns free bytes on the data partition as StatFs reports them. The cast to long before
     * multiplying keeps block size times block count from overflowing int. For example, 4096-byte
     * blocks with 1,000,000 free blocks give 4,096,000,000 bytes, which is past the int limit, and
     * formatSize turns it into "3 GB".
     */
    private static String getDataFreeSpace() {
        File data = Environment.getDataDirectory();
        Log.d("getPath", data.getPath());
        StatFs stat = new StatFs(data.getPath());
        long bytesAvailable = (long) stat.getBlockSize() * stat.getAvailableBlocks();
        return formatSize(bytesAvailable, "free");
    }

    /**
     * Inflates the layout, wires the action row and home shortcuts to onClick, fills the storage
     * summary and installs a key listener. That listener turns Back into the exit dialog, a return
     * to the home icons or a move to the parent directory. The file browser is not connected here;
     * onViewCreated links it to pathView.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filelist_simple, container, false);
        this.actionsLayout = (LinearLayout) view.findViewById(R.id.layout_actions);
        this.pathText = (TextView) view.findViewById(R.id.tv_path);
        this.newFolderButton = (ImageView) view.findViewById(R.id.fb_new_folder);
        this.newFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewFolderDialog dialog = new NewFolderDialog();
                dialog.setTargetFragment(FileListFragment.this, 0);
                Bundle arguments = new Bundle();
                arguments.putString("org.openintents.extra.DIR_PATH", FileListFragment.this.getPath());
                dialog.setArguments(arguments);
                dialog.show(FileListFragment.this.getActivity().getSupportFragmentManager(),
                        NewFolderDialog.class.getName());
            }
        });
        ImageView iv_action_move = (ImageView) view.findViewById(R.id.iv_action_move);
        ImageView iv_action_copy = (ImageView) view.findViewById(R.id.iv_action_copy);
        ImageView iv_action_rename = (ImageView) view.findViewById(R.id.iv_action_rename);
        ImageView iv_action_bookmark = (ImageView) view.findViewById(R.id.iv_action_bookmark);
        ImageView iv_action_compress = (ImageView) view.findViewById(R.id.iv_action_compress);
        ImageView iv_action_delete = (ImageView) view.findViewById(R.id.iv_action_delete);
        ImageView iv_action_share = (ImageView) view.findViewById(R.id.iv_action_share);
        ImageView iv_action_extract = (ImageView) view.findViewById(R.id.iv_action_extract);
        this.moveLayout = (LinearLayout) view.findViewById(R.id.layout_action_move);
        this.copyLayout = (LinearLayout) view.findViewById(R.id.layout_action_copy);
        this.renameLayout = (LinearLayout) view.findViewById(R.id.layout_action_rename);
        this.bookmarkLayout = (LinearLayout) view.findViewById(R.id.layout_action_bookmark);
        this.compressLayout = (LinearLayout) view.findViewById(R.id.layout_action_compress);
        this.deleteLayout = (LinearLayout) view.findViewById(R.id.layout_action_delete);
        this.shareLayout = (LinearLayout) view.findViewById(R.id.layout_action_share);
        this.extractLayout = (LinearLayout) view.findViewById(R.id.layout_action_extract);
        // Sets the default visibility of the row's buttons before any selection.
        // onPrepareActionMode resets these on every prepare.
        this.moveLayout.setVisibility(View.VISIBLE);
        this.copyLayout.setVisibility(View.VISIBLE);
        this.renameLayout.setVisibility(View.VISIBLE);
        this.bookmarkLayout.setVisibility(View.VISIBLE);
        this.compressLayout.setVisibility(View.VISIBLE);
        this.deleteLayout.setVisibility(View.VISIBLE);
        this.shareLayout.setVisibility(View.VISIBLE);
        this.extractLayout.setVisibility(View.GONE);
        // All eight action layouts share this fragment's onClick, which tells them apart by view
        // id.
        this.moveLayout.setOnClickListener(this);
        this.copyLayout.setOnClickListener(this);
        this.renameLayout.setOnClickListener(this);
        this.bookmarkLayout.setOnClickListener(this);
        this.compressLayout.setOnClickListener(this);
        this.deleteLayout.setOnClickListener(this);
        this.shareLayout.setOnClickListener(this);
        this.extractLayout.setOnClickListener(this);

        this.internalStorageLayout = (LinearLayout) view.findViewById(R.id.layout_internal_storage);
        this.internalStorageText = (TextView) view.findViewById(R.id.tv_internal_storage);
        this.homeIconsLayout = view.findViewById(R.id.layout_home_icons);
        this.pathView = (PathView) view.findViewById(R.id.pathview);

        this.mainStorageLayout = (LinearLayout) view.findViewById(R.id.layout_main_storage);

        this.mainStorageLayout.setVisibility(View.GONE);
        // The total is block count times block size on the data partition, and the long casts keep
        // the product 64-bit. The label joins this total with getDataFreeSpace(). For instance,
        // 2,000,000 blocks of 4096 bytes give 8,192,000,000 bytes, shown as "7 GB".
        File internalfsRoot = Environment.getDataDirectory();
        StatFs internalStat = new StatFs(internalfsRoot.getPath());
        long internalBlockSize = (long) internalStat.getBlockSize();
        long internalTotalBlocks = (long) internalStat.getBlockCount();
        this.internalStorageText.setText("Total: " + formatSize(internalTotalBlocks * internalBlockSize, "free") + " available " + getDataFreeSpace());
        // Leaving the home screen from this card only swaps which controls show and sets the label
        // to the storage root path. It calls nothing on the file browser, so the list keeps
        // whatever directory it already holds.
        this.internalStorageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeIconsLayout.setVisibility(View.GONE);
                homeMenuItem.setVisible(true);
                createFolderMenuItem.setVisible(true);
                newFolderButton.setVisibility(View.VISIBLE);
                pathText.setVisibility(View.VISIBLE);
                pathText.setText("/storage/emulated/0");
            }
        });

        // The category shortcuts and the downloads card also go through onClick. The category
        // shortcuts launch their screen after a short delay.
        imagesIcon = view.findViewById(R.id.layout_images);
        videosIcon = view.findViewById(R.id.layout_videos);
        musicIcon = view.findViewById(R.id.layout_music);
        documentsIcon = view.findViewById(R.id.layout_documents);
        appsLayout = view.findViewById(R.id.layout_apps);
        downloadsLayout = view.findViewById(R.id.layout_downloads);
        imagesIcon.setOnClickListener(this);
        videosIcon.setOnClickListener(this);
        musicIcon.setOnClickListener(this);
        documentsIcon.setOnClickListener(this);
        appsLayout.setOnClickListener(this);
        downloadsLayout.setOnClickListener(this);
        // Focus is requested so that the root view receives the key events the listener below
        // handles.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Every key event that reaches this view, of any key and in either direction,
                // first ends selection mode and hides the action row.
                clearSelection();
                // Only the release of Back is handled. Its press, and every other key, returns
                // false and passes on.
                if (event.getAction() != KeyEvent.ACTION_UP || keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                } else if (FileListFragment.this.homeIconsLayout.getVisibility() == View.VISIBLE) {
                    Dialogs.AlertDialogBuilder builder = new Dialogs.AlertDialogBuilder(getActivity());
                    builder.setDialogStyle(Dialogs.DialogStyle.ALERT);
                    builder.setTitle("Exit App");
                    builder.setMessage("Do you really want to quit " + getResources().getString(R.string.app_name) + "? ");
                    builder.addButton("RATE US", -1, -1, Dialogs.ButtonType.POSITIVE, Dialogs.ButtonPosition.END, (dialog, which) -> {
                        try {
                            // The store link is built from this app's package name. Any failure to
                            // open it, such as no app to view the link, shows the exception text
                            // in a toast.
                            String url = "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
                            Intent browser = new Intent("android.intent.action.VIEW");
                            browser.setData(Uri.parse(url));
                            getActivity().startActivity(browser);
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), e + "", Toast.LENGTH_SHORT).show();
                        }
                    });
                    builder.addButton("Exit", -1, getResources().getColor(R.color.colorPrimary), Dialogs.ButtonType.POSITIVE, Dialogs.ButtonPosition.END, (dialog, which) -> {
                        getActivity().finish();
                        System.exit(0);
                        dialog.dismiss();
                    });
                    builder.show();

                } else {
                    // At the storage root, Back returns to the home icons and hides the browsing
                    // controls rather than going above the root.
                    if (FileListFragment.this.pathView.getCurrentDirectory().getPath().equals("/storage/emulated/0")) {
                        FileListFragment.this.homeIconsLayout.setVisibility(View.VISIBLE);
                        FileListFragment.this.homeMenuItem.setVisible(false);
                        FileListFragment.this.createFolderMenuItem.setVisible(false);
                        FileListFragment.this.newFolderButton.setVisibility(View.GONE);
                        FileListFragment.this.pathText.setText("/storage/emulated/0");
                        FileListFragment.this.pathText.setVisibility(View.GONE);
                        return true;
                    } else {
                        // Anywhere below the root, Back goes up one level. navigateUp sets the
                        // label to the directory before the move, so the label is set again
                        // afterwards to the browser's new current directory.
                        FileListFragment.this.homeIconsLayout.setVisibility(View.GONE);
                        FileListFragment.this.homeMenuItem.setVisible(true);
                        FileListFragment.this.createFolderMenuItem.setVisible(true);
                        FileListFragment.this.newFolderButton.setVisibility(View.VISIBLE);
                        FileListFragment.this.navigateUp();
                        pathText.setText(fileBrowser.getCurrentDirectory().getAbsolutePath());
                        FileListFragment.this.pathText.setVisibility(View.VISIBLE);
                    }
                }
                // Reached after the exit dialog is shown, so Back on the home screen is consumed
                // as well.
                return true;
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2 triggers a reload; every result still reaches the superclass.
        if (requestCode == 2) {
            refresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only inflates the items. Which of them are visible is decided each time in
     * onPrepareOptionsMenu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.options_filelist_simple, menu);
    }

    /**
     * Connects browsing once the view exists. pathView becomes the FileBrowser, takes its starting
     * directory from getPath(), and reports later directory changes to openFileItem. A fresh start
     * uses setInitialDirectory, and a restored one uses changeDirectory.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View toolbarView = getActivity().findViewById(R.id.toolbar);
        if (toolbarView != null) {
            // Makes the toolbar flat, but only when the host activity has a view with this id.
            toolbarView.setElevation(0.0f);
        }
        // The provider is set before pathView is used as the browser, so its calls to getActivity
        // have a fragment to ask.
        this.pathView.setActivityProvider(this.activityProvider);
        this.fileBrowser = this.pathView;
        this.animatedContainer = (AnimatedFileListContainer) view.findViewById(R.id.zoomview);
        view.findViewById(R.id.empty_img);
        FileBrowser fileBrowser = this.fileBrowser;
        String path = getPath();
        if (savedInstanceState == null) {
            fileBrowser.setInitialDirectory(path);
        } else {
            fileBrowser.changeDirectory(path);
        }
        // Each directory the browser moves to is wrapped in a FileItem and sent through
        // openFileItem. For a directory, that path reaches openFolder, which sets the path and
        // reloads the list.
        this.fileBrowser.setOnDirectoryChangedListener(new FileBrowser.DirectoryListener() {
            @Override
            public void onDirectoryChanged(File newDir) {
                FileListFragment.this.openFileItem(new FileItem(newDir, FileListFragment.this.getActivity()));
            }
        });

        // Restores manual path input if it was active when the state was saved in onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.getBoolean("pathbar_mode")) {
            this.fileBrowser.enableManualInput();
        }
        // Turns the list into modal multi-choice; see enableMultiChoice. The flipper then has its
        // in and out animations removed, so its switches happen at once.
        enableMultiChoice();
        ((ViewFlipper) view.findViewById(R.id.flipper)).setInAnimation(null);
        ((ViewFlipper) view.findViewById(R.id.flipper)).setOutAnimation(null);
    }

    /**
     * Opens the tapped item, then sets the label and home-screen controls from where pathView
     * ended up. A tap that leaves pathView at /storage/emulated/0 shows the home icons again, and
     * any other directory shows the browsing controls.
     */
    @Override
    public void onItemClick(AbsListView absListView, View view, int position, long id) {
        FileItem file = (FileItem) this.listAdapter.getItem(position);
        if (file != null) {
            // clickedView is set only around navigateTo, so a transition started during that call
            // can animate from the tapped row. It is cleared afterwards so later navigation starts
            // without one.
            this.clickedView = view;
            navigateTo(file);
            this.clickedView = null;
        }
        String path = this.pathView.getCurrentDirectory().getPath();
        this.pathText.setText(path);
        this.pathText.setVisibility(View.VISIBLE);
        if (path.equals("/storage/emulated/0")) {
            this.homeIconsLayout.setVisibility(View.VISIBLE);
            this.homeMenuItem.setVisible(false);
            this.createFolderMenuItem.setVisible(false);
            this.newFolderButton.setVisibility(View.GONE);
        } else {
            this.homeIconsLayout.setVisibility(View.GONE);
            this.homeMenuItem.setVisible(true);
            this.createFolderMenuItem.setVisible(true);
            this.newFolderButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves the browser to the item without saving state, then forces the browsing layout: home
     * icons hidden, home and new-folder controls shown, and the label set to the browser's current
     * directory. Callers that may land on the storage root correct the home icons afterwards.
     */
    public void navigateTo(FileItem file) {
        navigateTo(file, false);
        this.homeIconsLayout.setVisibility(View.GONE);
        this.homeMenuItem.setVisible(true);
        this.createFolderMenuItem.setVisible(true);
        this.newFolderButton.setVisibility(View.VISIBLE);
        pathText.setText(this.fileBrowser.getCurrentDirectory().getAbsolutePath());
        this.pathText.setVisibility(View.VISIBLE);
    }

    /**
     * Before onViewCreated there is no browser, so the item is opened directly. Once the browser
     * exists, its directory change reaches openFileItem through the directory listener.
     */
    public void navigateTo(FileItem file, boolean saveState) {
        if (this.fileBrowser == null) {
            openFileItem(file);
        } else {
            this.fileBrowser.changeDirectory(file.getFile(), saveState);
        }
    }

    /**
     * Rebuilds item visibility from current state: the media-scan pair, the home and create-folder
     * items, and paste with clear-clipboard, which show only while the clipboard holds items. It
     * returns early when the fragment has no activity.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        boolean mediaMounted;
        if (getActivity() == null) {
            return;
        }
        if (Permissions.hasStorageAccess(getActivity())) {
            mediaMounted = true;
        } else {
            mediaMounted = false;
        }
        // The media-scan items appear only when both media-scan checks pass and storage access is
        // granted. Exactly one of the pair then shows: include when the directory is excluded,
        // exclude otherwise.
        if (isMediaScanAvailable() && !isMediaScanBlocked() && mediaMounted) {
            boolean isExcludedFromMediaScan = isExcludedFromMediaScan();
            menu.findItem(R.id.menu_media_scan_include).setVisible(isExcludedFromMediaScan);
            menu.findItem(R.id.menu_media_scan_exclude).setVisible(!isExcludedFromMediaScan);
        } else {
            menu.findItem(R.id.menu_media_scan_include).setVisible(false);
            menu.findItem(R.id.menu_media_scan_exclude).setVisible(false);
        }
        // These two references are kept because navigation handlers throughout the class toggle
        // them. Each prepare hides both while the home icons show and shows them elsewhere.
        this.homeMenuItem = menu.findItem(R.id.menu_home);
        this.homeMenuItem.setVisible(this.homeIconsLayout.getVisibility() != View.VISIBLE);
        this.createFolderMenuItem = menu.findItem(R.id.menu_create_folder);
        this.createFolderMenuItem.setVisible(this.homeIconsLayout.getVisibility() != View.VISIBLE);
        // AppRepository is the application-wide clipboard that copy and move actions fill.
        AppRepository repository = ((FileManagerApplication) getActivity().getApplication()).getRepository();
        MenuItem pasteMenu = menu.findItem(R.id.menu_paste);
        if (repository.hasItems()) {
            int menuStringRes;
            // The title comes from a plural resource, with the count used both to pick the plural
            // and as its argument. With 3 copied items, the menu_copy_items_to form for 3 is
            // formatted with 3, and the paste icon's drawable level is also set to 3.
            if (repository.getMode() == AppRepository.MODE_COPY) {
                menuStringRes = R.plurals.menu_copy_items_to;
            } else {
                menuStringRes = R.plurals.menu_move_items_to;
            }
            pasteMenu.setTitle(getResources().getQuantityString(menuStringRes, repository.getCount(), repository.getCount()));
            pasteMenu.getIcon().setLevel(repository.getCount());
            pasteMenu.setVisible(true);
            menu.findItem(R.id.menu_clear_clipboard).setVisible(true);
            return;
        }
        pasteMenu.setVisible(false);
        menu.findItem(R.id.menu_clear_clipboard).setVisible(false);
    }

    /**
     * Returns true for each item it handles and false for unknown ids. The nested checks take
     * clear-clipboard first, then create-folder, then paste, and send every other id to the
     * switch.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != R.id.menu_clear_clipboard) {
            if (itemId != R.id.menu_create_folder) {
                if (itemId != R.id.menu_paste) {
                    switch (itemId) {
                        // Both home items go to the storage root through goHome.
                        case R.id.menu_home:
                            goHome();
                            return true;
                        case R.id.menu_home_back:
                            goHome();
                            return true;
                        case R.id.menu_media_scan_exclude:
                            excludeFromMediaScan();
                            return true;
                        case R.id.menu_media_scan_include:
                            includeInMediaScan();
                            return true;
                        // The search screen starts in the directory currently shown.
                        case R.id.menu_search:
                            Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
                            searchIntent.putExtra("org.openintents.extra.DIR_PATH", getPath());
                            startActivity(searchIntent);
                            return true;
                        default:
                            return false;
                    }
                }
                // Pastes the clipboard contents into the directory currently shown.
                String destDirPath = getPath();
                if (((FileManagerApplication) getActivity().getApplication())
                        .getRepository().hasItems()) {
                    AppRepository appRepository = ((FileManagerApplication) getActivity().getApplication())
                            .getRepository();
                    Context applicationContext = getActivity().getApplicationContext();
                    File createFile = new File(destDirPath);
                    appRepository.paste(applicationContext, createFile);
                } else {
                    // Paste with an empty clipboard only shows a toast. invalidateOptionsMenu() on the host still runs
                    // after either branch.
                    Toast.makeText(getActivity(), R.string.nothing_to_paste, Toast.LENGTH_LONG).show();
                }
                getActivity().invalidateOptionsMenu();
                return true;
            }
            // Opens the same new-folder dialog as the floating button, targeted at this fragment
            // and given the current path.
            NewFolderDialog dialog = new NewFolderDialog();
            dialog.setTargetFragment(this, 0);
            Bundle arguments = new Bundle();
            arguments.putString("org.openintents.extra.DIR_PATH", getPath());
            dialog.setArguments(arguments);
            dialog.show(getActivity().getSupportFragmentManager(), NewFolderDialog.class.getName());
            return true;
        }
        ((FileManagerApplication) getActivity().getApplication()).getRepository().clear();
        getActivity().invalidateOptionsMenu();
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only browser mode 1 is stored, as a boolean. It is read back in onViewCreated.
        outState.putBoolean("pathbar_mode", this.fileBrowser.getMode() == 1);
    }

    /**
     * After each load the menu is rebuilt, so the media-scan and paste items match the new
     * directory.
     */
    @Override
    protected void onDataLoaded() {
        super.onDataLoaded();
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * When the fragment is hidden, any running folder transition is ended using the direction that
     * openFolder recorded.
     */
    @Override
    protected void onVisibilityChanged(boolean visible) {
        if (!visible && this.animatedContainer != null) {
            if (this.animationDirection == 1) {
                this.animatedContainer.finishForwardTransition();
            } else if (this.animationDirection == -1) {
                this.animatedContainer.finishBackwardTransition();
            } else {
                this.animatedContainer.finishTransition();
            }
        }
    }

    /**
     * Goes to the parent only when the browser reports one. At the top, this does nothing.
     */
    @Override
    protected void onBackPressed() {
        if (this.fileBrowser.canGoUp()) {
            this.fileBrowser.changeDirectory(this.fileBrowser.getParentDirectory());
        }
    }

    /**
     * When this fragment becomes the primary one, the list returns to the position saved for its
     * current path. If none was saved, it goes to the top, row 0 with offset 0.
     */
    @Override
    protected void onUserVisibilityChanged(boolean primary) {
        if (primary) {
            restoreScrollPosition(scrollPositions.containsKey(getPath()) ? scrollPositions.get(getPath()) : new ScrollPosition(0, 0));
        }
    }

    /**
     * Stores the first visible adapter row and the pixel top of the first child view; that top is
     * negative when the row is partly scrolled off. For example, with row 12 first and its top 30
     * pixels above the list, it saves ScrollPosition(12, -30). Nothing is saved when the list has
     * no child views.
     */
    private void saveScrollPosition() {
        int pos = this.getListView().getFirstVisiblePosition();
        View firstPosView = this.getListView().getChildAt(0);
        if (firstPosView != null) {
            scrollPositions.put(getPath(), new ScrollPosition(pos, firstPosView.getTop()));
        }

    }

    public static void ignoreView(View view) {
    }

    /**
     * Skipped when the view is gone, because the list view belongs to it.
     */
    private void restoreScrollPosition(ScrollPosition position) {
        if (this.getView() != null) {
            FileOperations.scrollTo(this.getListView(), position, false);
        }
    }

    /**
     * Takes the first checked item id and uses it as an adapter position, so callers need at least
     * one checked row. With none, indexing the empty array throws ArrayIndexOutOfBoundsException.
     */
    int getSelectedPosition() {
        return (int) this.getListView().getCheckedItemIds()[0];
    }

    /**
     * Returns the view's bounds in its direct parent's coordinates; category launches send it as
     * the "img" extra. The parent must be a ViewGroup, or the cast throws.
     */
    private Rect getRectInParent(View view) {
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        ViewGroup parent = (ViewGroup) view.getParent();
        parent.offsetDescendantRectToMyCoords(view, rect);
        return rect;
    }

    /**
     * Handles bookmark and extract for exactly one checked row. Both finish the action mode first,
     * and any other id returns false.
     */
    private boolean handleSingleItemAction(ActionMode mode, MenuItem item) {
        FileItem file = (FileItem) this.getListAdapter().getItem(this.getSelectedPosition());
        if (file == null) {
            return false;
        }
        switch (item.getItemId()) {
            case R.id.menu_bookmark:
                mode.finish();
                addBookmark(file.getFile());
                return true;
            case R.id.menu_extract:
                mode.finish();
                // The archive is extracted into a sibling directory named with
                // FileUtils.getNameWithoutExtension. The result of mkdirs is not checked; it is
                // false when the directory already exists, and extraction still starts.
                File createdDir = new File(file.getFile().getParentFile(), FileUtils.getNameWithoutExtension(file.getFile()));
                createdDir.mkdirs();
                ZipService.extractTo(getActivity(), file, createdDir);
                return true;
            default:
                return false;
        }
    }

    /**
     * Divides a byte count by 1024 for each step up to GB, truncating each time, then inserts a
     * comma every three digits from the right. For example, 1023 gives "1,023" with no suffix,
     * 1536 gives "1 KB", and 2,000,000,000,000 gives "1,862 GB".
     */
    private static String formatSize(long size, String space) {
        String suffix = null;
        if (size >= 1024) {
            suffix = " KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = " MB";
                size /= 1024;
                if (size >= 1024) {
                    suffix = " GB";
                    size /= 1024;
                }
            }
        }
        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));
        // Starts three places from the end and steps left, so 1234567 becomes "1,234,567". Values
        // of three digits or fewer get no comma.
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }
        if (suffix != null) {
            resultBuffer.append(suffix);
        }
        return resultBuffer.toString();
    }

    /**
     * Reopening the directory already shown does nothing. Otherwise, the current scroll is saved
     * under the old path before setPath changes the key. The transition then starts toward the new
     * folder, from clickedView when one is set, and refresh reloads the list for the new path.
     */
    private void openFolder(FileItem folder) {
        if (!folder.getFile().getAbsolutePath().equals(this.getPath())) {
            if (this.getListAdapter().getCount() > 0) {
                this.saveScrollPosition();
            }
            this.animationDirection = FileOperations.getNavigationDirection(new File(this.getPath()),
                    folder.getFile());
            this.animatedContainer.startTransition(
                    this.animationDirection, this.clickedView);
            this.setPath(folder.getFile());
            this.refresh();
        }
    }

    /**
     * Missing paths are ignored, and so are paths that exist but are neither a directory nor a
     * regular file.
     */
    private void openFileItem(FileItem item) {
        if (item.getFile().exists()) {
            if (item.getFile().isDirectory()) {
                openFolder(item);
            } else if (item.getFile().isFile()) {
                openFile(item);
            }
        }
    }

    private void openFile(FileItem item) {
        FileUtils.openFile(item, this.getActivity());
    }

    /**
     * Shows the shared interstitial only if it has finished loading; otherwise the chance is
     * dropped, not queued.
     */
    void showAdIfReady() {
        if (InterstitialAdManager.getInstance().getInterstitialAd().isLoaded()) {
            InterstitialAdManager.getInstance().getInterstitialAd().show();
        }

    }

    /**
     * Hides the action row at once. Finishing an active mode then runs onDestroyActionMode, which
     * hides the row again and re-enables the browser.
     */
    public void clearSelection() {
        this.actionsLayout.setVisibility(View.GONE);
        if (this.actionMode != null) {
            this.actionMode.finish();
        }
    }

    /**
     * Dispatches every action-row button and home shortcut by view id. Paste, move, delete,
     * compress, bookmark, copy and share fall through to clearSelection at the end. Extract,
     * rename, the category shortcuts, downloads and unknown ids return before it, so the selection
     * stays as it was for those.
     */
    @Override
    public void onClick(View v) {
        final View view = v;
        // Collected up front for the multi-row branches; the list is empty when nothing is
        // checked.
        ArrayList<FileItem> checkedItems = getCheckedItems();
        int id = v.getId();
        if (id == R.id.iv_action_paste) {
            if (((FileManagerApplication) getActivity().getApplication())
                    .getRepository().hasItems()) {
                AppRepository appRepository = ((FileManagerApplication) getActivity().getApplication())
                        .getRepository();
                Context applicationContext = getActivity().getApplicationContext();
                File createFile = new File(getPath());
                appRepository.paste(applicationContext, createFile);
                getActivity().invalidateOptionsMenu();
            } else {
                Toast.makeText(getActivity(), R.string.nothing_to_paste, Toast.LENGTH_LONG).show();
            }
        } else {
            Handler handler;
            if (id == R.id.layout_action_move) {
                // Several rows go to the clipboard as a list, and one row goes as a single item.
                // Either way the menu is invalidated so paste appears with the new count.
                if (getListView().getCheckedItemCount() != 1) {
                    ((FileManagerApplication) getActivity().getApplication())
                            .getRepository().move(checkedItems);
                    getActivity().invalidateOptionsMenu();
                } else {
                    selectedFile = (FileItem) getListAdapter()
                            .getItem(getSelectedPosition());
                    ((FileManagerApplication) getActivity().getApplication())
                            .getRepository().move(selectedFile);
                    getActivity().invalidateOptionsMenu();
                    moveLayout.setVisibility(View.GONE);
                }
            } else if (id == R.id.layout_action_extract) {
                // The same sibling-directory extraction as handleSingleItemAction, reached from
                // the row button.
                selectedFile = (FileItem) getListAdapter()
                        .getItem(getSelectedPosition());
                File createdDir = new File(selectedFile.getFile().getParentFile(),
                        FileUtils.getNameWithoutExtension(selectedFile.getFile()));
                createdDir.mkdirs();
                ZipService.extractTo(getActivity(), selectedFile, createdDir);
                return;
            } else if (id == R.id.layout_action_delete) {
                // selectedFile is read even for multi-row deletes, which use checkedItems instead.
                // Both dialogs receive the items under the same argument key and target this
                // fragment.
                selectedFile = (FileItem) getListAdapter()
                        .getItem(getSelectedPosition());
                DeleteDialog deleteDialog;
                Bundle args;
                if (getListView().getCheckedItemCount() != 1) {
                    deleteDialog = new DeleteDialog();
                    deleteDialog.setTargetFragment(this, 0);
                    args = new Bundle();
                    args.putParcelableArrayList("org.openintents.extra.DIALOG_FILE", new ArrayList(checkedItems));
                    deleteDialog.setArguments(args);
                    deleteDialog.show(getParentFragmentManager(), DeleteDialog.class.getName());
                } else {
                    DeleteSingleDialog deleteSingleDialog = new DeleteSingleDialog();
                    deleteSingleDialog.setTargetFragment(this, 0);
                    args = new Bundle();
                    args.putParcelable("org.openintents.extra.DIALOG_FILE", selectedFile);
                    deleteSingleDialog.setArguments(args);
                    deleteSingleDialog.show(getParentFragmentManager(), DeleteSingleDialog.class.getName());
                }
            } else if (id == R.id.layout_action_compress) {
                CompressDialog compressDialog;
                Bundle args;
                // Several rows go to CompressDialog as a list; one row goes to
                // CompressSingleDialog as a single parcelable.
                if (getListView().getCheckedItemCount() != 1) {
                    compressDialog = new CompressDialog();
                    compressDialog.setTargetFragment(this, 0);
                    args = new Bundle();
                    args.putParcelableArrayList("org.openintents.extra.DIALOG_FILE", new ArrayList<FileItem>(checkedItems));
                    compressDialog.setArguments(args);
                    compressDialog.show(getParentFragmentManager(), CompressDialog.class.getName());
                } else {
                    selectedFile = (FileItem) getListAdapter()
                            .getItem(getSelectedPosition());
                    CompressSingleDialog compressSingleDialog = new CompressSingleDialog();
                    compressSingleDialog.setTargetFragment(this, 0);
                    args = new Bundle();
                    args.putParcelable("org.openintents.extra.DIALOG_FILE", selectedFile);
                    compressSingleDialog.setArguments(args);
                    compressSingleDialog.show(getParentFragmentManager(), CompressSingleDialog.class.getName());
                }
            } else if (id == R.id.layout_action_bookmark) {
                // Adds the selected path to the bookmark provider unless it is already there.
                selectedFile = (FileItem) getListAdapter()
                        .getItem(getSelectedPosition());
                addBookmark(selectedFile.getFile());
            } else if (id == R.id.layout_action_copy) {
                if (getListView().getCheckedItemCount() != 1) {
                    ((FileManagerApplication) getActivity().getApplication())
                            .getRepository().copy(checkedItems);
                    getActivity().invalidateOptionsMenu();
                } else {
                    selectedFile = (FileItem) getListAdapter()
                            .getItem(getSelectedPosition());
                    ((FileManagerApplication) getActivity().getApplication())
                            .getRepository().copy(selectedFile);
                    getActivity().invalidateOptionsMenu();
                    copyLayout.setVisibility(View.GONE);
                }
            } else if (id == R.id.layout_action_rename) {
                selectedFile = (FileItem) getListAdapter()
                        .getItem(getSelectedPosition());
                RenameDialog dialog = new RenameDialog();
                dialog.setTargetFragment(this, 0);
                Bundle arguments = new Bundle();
                arguments.putParcelable("org.openintents.extra.DIALOG_FILE", selectedFile);
                dialog.setArguments(arguments);
                dialog.show(getParentFragmentManager(), RenameDialog.class.getName());
                return;
            } else if (id == R.id.layout_action_share) {
                // Several rows are sent as one multi-file share; a single row uses
                // FileOperations.shareFile.
                selectedFile = (FileItem) getListAdapter()
                        .getItem(getSelectedPosition());
                if (getListView().getCheckedItemCount() != 1) {
                    sendFiles(checkedItems);
                } else
                    FileOperations.shareFile(selectedFile, getActivity());

            } else if (id == R.id.layout_images) {
                // The launch is posted 200 ms later using the captured view. The view's rect in
                // its parent and a color go with the intent, and the window animation is turned
                // off.
                ignoreView(view);
                handler = new Handler();
                final Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), ImagesActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.putExtra("img", getRectInParent(view));
                        intent.putExtra("animation_color", "#AB47BC");
                        startActivity(intent);
                        // Every second category launch offers an interstitial
                        clickCount++;
                        if (clickCount == 2) {
                            showAdIfReady();
                            clickCount = 0;
                        }
                    }
                };
                handler.postDelayed(r, 200);
                return;
            } else if (id == R.id.layout_music) {
                ignoreView(view);
                handler = new Handler();
                final Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), AudiosActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.putExtra("img", getRectInParent(view));
                        intent.putExtra("animation_color", "#43A047");
                        startActivity(intent);
                        clickCount++;
                        if (clickCount == 2) {
                            showAdIfReady();
                            clickCount = 0;
                        }
                    }
                };
                handler.postDelayed(r, 200);
                return;
            } else if (id == R.id.layout_videos) {
                ignoreView(view);
                handler = new Handler();
                final Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), VideosActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.putExtra("img", getRectInParent(view));
                        intent.putExtra("animation_color","#C2185B");
                        startActivity(intent);
                        clickCount++;
                        if (clickCount == 2) {
                            showAdIfReady();
                            clickCount = 0;
                        }
                    }
                };
                handler.postDelayed(r, 200);
                return;
            } else if (id == R.id.layout_apps) {
                ignoreView(view);
                handler = new Handler();
                final Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), AppsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.putExtra("animation_color","#E65100");
                        intent.putExtra("img", getRectInParent(view));
                        startActivity(intent);
                    }
                };
                handler.postDelayed(r, 200);
                return;
            } else if (id == R.id.layout_documents) {
                ignoreView(view);
                handler = new Handler();
                final Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), DocumentsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.putExtra("animation_color","#2196F3");
                        intent.putExtra("img", getRectInParent(view));
                        startActivity(intent);
                        clickCount++;
                        if (clickCount == 2) {
                            showAdIfReady();
                            clickCount = 0;
                        }
                    }
                };
                handler.postDelayed(r, 200);
                return;
            } else if (id == R.id.layout_downloads) {
                // Downloads is a fixed path under the storage root, and when it is missing the tap
                // does nothing. After navigating, the home icons show again only if the browser
                // ended at the root.
                File downloads = new File("/storage/emulated/0/Download");
                if (downloads.exists()) {
                    navigateTo(new FileItem(downloads, getActivity()));
                    if (this.pathView.getCurrentDirectory().getPath().equals("/storage/emulated/0")) {
                        this.homeIconsLayout.setVisibility(View.VISIBLE);
                        this.homeMenuItem.setVisible(false);
                        this.createFolderMenuItem.setVisible(false);
                        this.newFolderButton.setVisibility(View.GONE);
                    } else {
                        this.homeIconsLayout.setVisibility(View.GONE);
                        this.homeMenuItem.setVisible(true);
                        this.createFolderMenuItem.setVisible(true);
                        this.newFolderButton.setVisibility(View.VISIBLE);
                    }
                }
                return;
            } else {
                return;
            }

        }
        clearSelection();
    }

    /**
     * Maps each checked id through the adapter as a position and skips null items, keeping the
     * order of getCheckedItemIds. Returns an empty list when nothing is checked.
     */
    private ArrayList<FileItem> getCheckedItems() {
        ArrayList<FileItem> files = new ArrayList();
        long[] itemIds = getListView().getCheckedItemIds();
        int i = 0;
        for (int length = itemIds.length; i < length; i++) {
            FileItem file = (FileItem) getListAdapter().getItem((int) itemIds[i]);
            if (file != null) {
                files.add(file);
            }
        }
        return files;
    }

    private boolean sendFiles(ArrayList<FileItem> selectedItems) {
        Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
        ArrayList<Uri> uris = new ArrayList();
        intent.setType("*/*");
        for (FileItem file : selectedItems) {
            if (!file.getFile().isDirectory()) {
                uris.add(FileUtils.getUri(file));
            }
        }
        intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.send_chooser_title)));
            return true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.send_not_available, Toast.LENGTH_SHORT).show();
            return true;
        }
    }

    /**
     * Handles actions for two or more rows. Each file action finishes the action mode first, and
     * clipboard actions then run invalidateOptionsMenu() on the host.
     */
    private boolean handleActionItem(ActionMode mode, MenuItem item) {
        ArrayList<FileItem> selectedItems = getCheckedItems();
        switch (item.getItemId()) {
            // About, rate and settings leave the action mode running.
            case R.id.menu_about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                return true;
            case R.id.menu_compress:
                mode.finish();
                CompressDialog compressDialog = new CompressDialog();
                compressDialog.setTargetFragment(this, 0);
                Bundle args = new Bundle();
                args.putParcelableArrayList("org.openintents.extra.DIALOG_FILE",
                        new ArrayList<FileItem>(selectedItems));
                compressDialog.setArguments(args);
                compressDialog.show(getParentFragmentManager(), CompressDialog.class.getName());
                return true;
            case R.id.menu_copy:
                mode.finish();
                ((FileManagerApplication) getActivity().getApplication())
                        .getRepository().copy(selectedItems);
                getActivity().invalidateOptionsMenu();
                return true;
            case R.id.menu_delete:
                mode.finish();
                DeleteDialog deleteDialog = new DeleteDialog();
                deleteDialog.setTargetFragment(this, 0);
                Bundle args2 = new Bundle();
                args2.putParcelableArrayList("org.openintents.extra.DIALOG_FILE",
                        new ArrayList<FileItem>(selectedItems));
                deleteDialog.setArguments(args2);
                deleteDialog.show(getParentFragmentManager(), DeleteDialog.class.getName());
                return true;
            case R.id.menu_move:
                mode.finish();
                ((FileManagerApplication) getActivity().getApplication())
                        .getRepository().move(selectedItems);
                getActivity().invalidateOptionsMenu();
                return true;
            case R.id.menu_rate_us:
                // Any failure to open the store listing is ignored without a message.
                try {
                    String url = "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
                    Intent browser = new Intent("android.intent.action.VIEW");
                    browser.setData(Uri.parse(url));
                    startActivity(browser);
                } catch (Exception e) {
                }
                return true;
            case R.id.menu_send:
                mode.finish();
                return sendFiles(selectedItems);
            case R.id.menu_settings:
                startActivity(new Intent(getActivity(), PreferenceActivity.class));
                return true;
            default:
                return false;
        }
    }

    /**
     * Queries the bookmark provider for a row with this exact absolute path and inserts name and
     * path only when none is found, so bookmarking the same path again leaves one row. When the
     * query returns a null cursor, nothing is inserted.
     */
    private void addBookmark(File path) {
        String absolutePath = path.getAbsolutePath();
        Cursor cursor = getActivity().getContentResolver().query(BookmarkProvider.CONTENT_URI, new String[]{"_id"}, "path=?", new String[]{absolutePath}, null);
        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("name", path.getName());
                values.put("path", absolutePath);
                getActivity().getContentResolver().insert(BookmarkProvider.CONTENT_URI, values);
            }
            cursor.close();
        }
    }

    /**
     * Needs the list adapter to be a FileListAdapter, or the cast throws ClassCastException. It
     * also turns on this fragment's options menu, which leads to onCreateOptionsMenu and
     * onPrepareOptionsMenu.
     */
    private void enableMultiChoice() {
        if (this.choiceModeEnabled) {
            this.getListView().setMultiChoiceModeListener(this.multiChoiceListener);
            // Long-press selection then starts
            // multiChoiceListener's action mode.
            this.getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
            ((FileListAdapter) this.getListAdapter()).setClickListener(this.adapterListener);
            setHasOptionsMenu(true);
        }

    }

    /**
     * Goes to the storage root, when it exists, and switches to the home layout. navigateTo shows
     * the browsing controls first, so these lines must run after it to take effect.
     */
    public void goHome() {
        File storageRoot = new File("/storage/emulated/0");
        if (storageRoot.exists()) {
            navigateTo(new FileItem(storageRoot, getActivity()));
            this.homeIconsLayout.setVisibility(View.VISIBLE);
            this.homeMenuItem.setVisible(false);
            this.createFolderMenuItem.setVisible(false);
            this.newFolderButton.setVisibility(View.GONE);
            this.pathText.setVisibility(View.GONE);

        }
    }


    /**
     * A saved list scroll: position is the adapter index of the first visible row, and offset is
     * the pixel top of that row's view, as saveScrollPosition takes them.
     */
    public static class ScrollPosition {
        public int position;
        public int offset;

        public ScrollPosition(int position, int offset) {
            this.position = position;
            this.offset = offset;
        }
    }

    /**
     * Sets the label to the directory before going up; the Back handler sets it again afterwards.
     * Returns what FileBrowser.goUp reports.
     */
    public boolean navigateUp() {
        pathText.setText(fileBrowser.getCurrentDirectory().getAbsolutePath());
        pathText.setVisibility(View.VISIBLE);
        return fileBrowser.goUp();
    }

    /**
     * Reverses excludeFromMediaScan by deleting the .nomedia file in the current directory and
     * telling MediaScanner about that directory. delete returns false when there was no such file,
     * which shows error_generic. refresh runs either way.
     */
    private void includeInMediaScan() {
        int msgId;
        File nomediaFile = new File(this.fileBrowser.getCurrentDirectory(), ".nomedia");
        if (nomediaFile.delete()) {
            MediaScanner.include(getActivity().getApplicationContext(), nomediaFile.getParentFile());
            msgId = R.string.media_library_added;
        } else {
            msgId = R.string.error_generic;
        }
        Toast.makeText(getActivity(), getString(msgId), Toast.LENGTH_LONG).show();
        refresh();
    }
}
