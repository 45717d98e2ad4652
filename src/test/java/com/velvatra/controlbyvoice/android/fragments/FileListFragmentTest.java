/*
 * Robolectric tests that drive FileManagerActivity the way a user would, then check the
 * FileListFragment it hosts by reading what the screen shows: the adapter's FileItem names, the
 * path text, which views are visible, and the intents the application starts. Each test creates
 * files under the storage root through TestSupport, then calls start or browse, which store the
 * controller and activity in fields that every view helper reads. The helpers look up the fragment
 * again on each call, so they still work after the activity is recreated. Taps and long-presses go
 * through the ListView itself, so the fragment's own click and selection handling runs.
 */
package com.velvatra.controlbyvoice.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.velvatra.control.byvoice.all.R;
import com.velvatra.controlbyvoice.android.TestSupport;
import com.velvatra.controlbyvoice.android.activities.FileManagerActivity;
import com.velvatra.controlbyvoice.android.activities.catagoryActivities.AppsActivity;
import com.velvatra.controlbyvoice.android.activities.catagoryActivities.AudiosActivity;
import com.velvatra.controlbyvoice.android.activities.catagoryActivities.DocumentsActivity;
import com.velvatra.controlbyvoice.android.activities.catagoryActivities.ImagesActivity;
import com.velvatra.controlbyvoice.android.activities.catagoryActivities.VideosActivity;
import com.velvatra.controlbyvoice.android.provider.BookmarkProvider;
import com.velvatra.controlbyvoice.android.ui.widget.PathView;

import lib.files.core.model.item.FileItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The file list as a user drives it: home screen, browsing, path bar, open, select, share, bookmark, media scan. */
@RunWith(RobolectricTestRunner.class)
public class FileListFragmentTest {

    /**
     * Every expected path is built from this root, and the Internal storage icon on the home
     * screen opens it.
     */
    private static final String ROOT = TestSupport.STORAGE;
    /**
     * Set by start; the recreation test reads the activity from it again because recreate swaps in
     * a new instance.
     */
    private ActivityController<FileManagerActivity> controller;
    private FileManagerActivity activity;

    /**
     * Runs before each test, so storage is prepared and access is granted by default; a test that
     * needs access denied must deny it after this.
     */
    @Before
    public void setUp() {
        TestSupport.storage();
        TestSupport.grantStorage();
    }

    private void start(Intent intent) throws Exception {
        // setup() takes the activity through create, start, resume and visible; a null intent
        // gives the plain launcher start that shows the home screen.
        controller = Robolectric.buildActivity(FileManagerActivity.class, intent).setup();
        activity = controller.get();
        TestSupport.settle();
    }

    /** Starts on the home screen and opens the list with Internal storage, as a user does. */
    private void browse() throws Exception {
        start(null);
        view(R.id.layout_internal_storage).performClick();
    }

    private FileListFragment fragment() {
        // Looked up by container id on every call rather than cached, because recreation replaces
        // the fragment; the cast fails if the container holds another fragment type.
        return (FileListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private View view(int id) {
        // getView is only non-null once the fragment has created its view, so this works only
        // after start.
        return fragment().getView().findViewById(id);
    }

    private PathView pathBar() {
        return (PathView) view(R.id.pathview);
    }

    /**
     * Reads the adapter, not the child views, so rows scrolled off screen are included and the
     * order is the adapter's order, which the tests compare against lists such as [a, top.txt].
     */
    private List<String> names() {
        List<String> out = new ArrayList<>();
        ListView list = fragment().getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((FileItem) list.getAdapter().getItem(i)).getName());
        }
        return out;
    }

    private int position(String name) {
        // On a missing name the assertion message carries the current list, for example "x in [a,
        // top.txt]".
        int pos = names().indexOf(name);
        assertTrue(name + " in " + names(), pos >= 0);
        return pos;
    }

    private View row(String name) {
        ListView list = fragment().getListView();
        // Lets the main looper run for 50 ms first so the list has laid out its child rows before
        // they are read.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        // Child views are indexed from the first visible row: adapter position 5 with first
        // visible position 3 is child 2; a row scrolled off screen gives null and fails the
        // assertion.
        View row = list.getChildAt(position(name) - list.getFirstVisiblePosition());
        assertNotNull(name + " on screen", row);
        return row;
    }

    /** Taps the row on screen, as a finger would. */
    private void tap(String name) throws Exception {
        View row = row(name);
        int pos = position(name);
        // The position is passed as both position and id, and performItemClick runs the list's
        // item click listener just as a real tap does.
        fragment().getListView().performItemClick(row, pos, pos);
        TestSupport.settle();
    }

    /** Long-presses the first row, which starts selection, and taps the others into it. */
    private void select(String first, String... more) throws Exception {
        View row = row(first);
        // The down and up events share this down time so the list treats them as one gesture.
        long t = SystemClock.uptimeMillis();
        // Row coordinates are relative to the list, so the touch lands 10 pixels inside the row's
        // left edge at its vertical middle.
        float x = row.getLeft() + 10;
        float y = row.getTop() + row.getHeight() / 2f;
        ListView list = fragment().getListView();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Waiting twice the system long-press timeout with the finger still down lets the list's
        // pending long-press check fire before the up event arrives.
        ShadowLooper.idleMainLooper(2 * ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.settle();
        // Once the long-press has started selection, each further tap adds its row to the
        // selection instead of opening it.
        for (String name : more) {
            tap(name);
        }
    }

    private String pathText() {
        TextView text = (TextView) view(R.id.tv_path);
        // Gives null when the path text is hidden, which is how the tests check that the home
        // screen shows no path.
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    private void back() throws Exception {
        // Sends a full press of the back key, down then up, through the activity, as the hardware
        // key would.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestSupport.settle();
    }

    private Intent nextStarted() {
        // Each call takes the next queued start off the application's queue and gives null when
        // there is none, so a test calls it once for each start it expects.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void browsesIntoFoldersAndBackToHomeThenAsksToExit() throws Exception {
        // Creating a/inner.txt also creates folder a, so the root lists the folder a and the file
        // top.txt.
        TestSupport.file("a/inner.txt", "x");
        TestSupport.file("top.txt", "x");
        start(null);
        assertTrue(shown(R.id.layout_home_icons));

        view(R.id.layout_internal_storage).performClick();
        assertFalse(shown(R.id.layout_home_icons));
        assertEquals(ROOT, pathText());
        assertEquals(Arrays.asList("a", "top.txt"), names());

        tap("a");
        assertEquals(Arrays.asList("inner.txt"), names());
        assertEquals(ROOT + "/a", pathText());
        assertEquals(ROOT + "/a", fragment().getPath());

        // The first back goes up one folder and stays in the list.
        back();
        assertEquals(ROOT, fragment().getPath());
        assertEquals(Arrays.asList("a", "top.txt"), names());
        assertFalse(shown(R.id.layout_home_icons));

        // A second back at the root returns to the home icons and hides the path text.
        back();
        assertTrue(shown(R.id.layout_home_icons));
        assertNull(pathText());

        // A third back on the home screen asks whether to exit instead of closing.
        back();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Exit App", shadowOf(dialog).getTitle().toString());
        assertEquals("RATE US", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The positive button starts a VIEW intent whose data ends with id= followed by the app's
        // package name.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        Intent rate = nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString(), rate.getDataString().endsWith("id=" + activity.getPackageName()));
    }

    @Test
    public void pathBarSegmentsAndTypedPathChangeDirectoryAndRecreationKeepsBoth() throws Exception {
        TestSupport.dir("a/b/c");
        TestSupport.dir("x/y");
        browse();
        tap("a");
        tap("b");
        // The segment row is the first child of the path bar's first child; with the path at
        // ROOT/a/b the last segment is b, so the second to last is the parent, shown as "a /".
        ViewGroup segments = (ViewGroup) ((ViewGroup) pathBar().getChildAt(0)).getChildAt(0);
        TextView segmentA = (TextView) segments.getChildAt(segments.getChildCount() - 2);
        assertEquals("a /", segmentA.getText().toString());
        segmentA.performClick();
        TestSupport.settle();
        assertEquals(ROOT + "/a", fragment().getPath());
        assertEquals(Arrays.asList("b"), names());

        // While the selection bar is up, the segments ignore taps.
        select("b");
        ((TextView) segments.getChildAt(segments.getChildCount() - 2)).performClick();
        assertEquals(ROOT + "/a", fragment().getPath());
        fragment().clearSelection();

        // The path bar's third child is the mode button; pressing it switches to mode 1, where the
        // second child, an EditText, is filled with the current path.
        Button mode = (Button) pathBar().getChildAt(2);
        mode.performClick();
        assertEquals(1, pathBar().getMode());
        EditText input = (EditText) pathBar().getChildAt(1);
        assertEquals(ROOT + "/a", input.getText().toString());
        // A path that does not exist leaves the directory unchanged and sets an error on the
        // field.
        input.setText(ROOT + "/nowhere");
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(ROOT + "/a", fragment().getPath());
        assertNotNull(input.getError());
        input.setText(ROOT + "/x");
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        TestSupport.settle();
        assertEquals(ROOT + "/x", fragment().getPath());
        assertEquals(Arrays.asList("y"), names());

        // After recreation both the directory and the text-entry mode of the path bar are
        // restored.
        controller.recreate();
        activity = controller.get();
        TestSupport.settle();
        assertEquals(ROOT + "/x", fragment().getPath());
        assertEquals(Arrays.asList("y"), names());
        assertEquals(1, pathBar().getMode());
        assertEquals(ROOT + "/x", pathBar().getCurrentDirectory().getAbsolutePath());
    }

    @Test
    public void downloadsIconOpensDownloadFolderOnlyWhenItExistsAndHomeMenuReturns() throws Exception {
        start(null);
        // With no Download folder, the icon leaves the list at the root and the home icons stay
        // up.
        view(R.id.layout_downloads).performClick();
        TestSupport.settle();
        assertEquals(ROOT, fragment().getPath());
        assertTrue(shown(R.id.layout_home_icons));

        // Once the folder exists, the same icon opens it, shows its path and the new-folder
        // button, and makes the home menu item visible.
        TestSupport.file("Download/d.txt", "x");
        view(R.id.layout_downloads).performClick();
        TestSupport.settle();
        assertEquals(ROOT + "/Download", fragment().getPath());
        assertEquals(Arrays.asList("d.txt"), names());
        assertFalse(shown(R.id.layout_home_icons));
        assertEquals(ROOT + "/Download", pathText());
        assertTrue(shown(R.id.fb_new_folder));
        Menu shown = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(shown.findItem(R.id.menu_home).isVisible());

        // The home item goes back to the root with the home icons shown and both the new-folder
        // button and the path text hidden.
        assertTrue(TestSupport.selectOption(activity, R.id.menu_home));
        TestSupport.settle();
        assertEquals(ROOT, fragment().getPath());
        assertTrue(shown(R.id.layout_home_icons));
        assertFalse(shown(R.id.fb_new_folder));
        assertNull(pathText());
    }

    @Test
    public void tappingFileStartsViewWithItsMimeType() throws Exception {
        // The type is taken from the extension: photo.jpg gives image/jpeg and note.txt gives
        // text/plain.
        TestSupport.file("photo.jpg", "x");
        TestSupport.file("note.txt", "x");
        browse();
        tap("photo.jpg");
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/jpeg", view.getType());
        assertEquals("content", view.getData().getScheme());
        // The file goes out as a content URI with read permission granted, and opening it leaves
        // the current folder unchanged.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(ROOT, fragment().getPath());
        tap("note.txt");
        assertEquals("text/plain", nextStarted().getType());
    }

    @Test
    public void selectionCountsRowsAndOffersTheActionsOfTheSelection() throws Exception {
        TestSupport.dir("folder");
        TestSupport.file("a.zip", "x");
        TestSupport.file("b.txt", "x");
        browse();
        View decor = activity.getWindow().getDecorView();

        // A single folder can be compressed and bookmarked but not shared or extracted, and the
        // action bar hides while the selection bar is up.
        select("folder");
        assertTrue(TestSupport.texts(decor).toString(), TestSupport.texts(decor).contains("1 selected"));
        assertTrue(shown(R.id.layout_actions));
        assertFalse(shown(R.id.layout_action_share));
        assertTrue(shown(R.id.layout_action_compress));
        assertFalse(shown(R.id.layout_action_extract));
        assertTrue(shown(R.id.layout_action_bookmark));
        assertFalse(activity.getSupportActionBar().isShowing());
        fragment().clearSelection();
        TestSupport.settle();
        assertFalse(shown(R.id.layout_actions));
        assertTrue(activity.getSupportActionBar().isShowing());

        // A folder together with a file can be shared.
        select("folder", "b.txt");
        assertTrue(shown(R.id.layout_action_share));
        fragment().clearSelection();

        // A single zip offers extract in place of compress.
        select("a.zip");
        assertTrue(shown(R.id.layout_action_extract));
        assertFalse(shown(R.id.layout_action_compress));

        // With two items selected, bookmark, rename and extract are hidden, while share and
        // compress stay.
        tap("b.txt");
        assertTrue(TestSupport.texts(decor).contains("2 selected"));
        assertFalse(shown(R.id.layout_action_bookmark));
        assertTrue(shown(R.id.layout_action_share));
        assertFalse(shown(R.id.layout_action_rename));
        assertFalse(shown(R.id.layout_action_extract));
        assertTrue(shown(R.id.layout_action_compress));
        fragment().clearSelection();

        TestSupport.dir("other");
        // The list is refreshed so the new folder shows; with only folders selected there is
        // nothing to share.
        fragment().refresh();
        select("folder", "other");
        assertFalse(shown(R.id.layout_action_share));
    }

    @Test
    public void shareSendsOneFileOrSeveralWithoutFolders() throws Exception {
        TestSupport.dir("folder");
        TestSupport.file("a.txt", "x");
        TestSupport.file("b.jpg", "x");
        browse();
        select("a.txt");
        view(R.id.layout_action_share).performClick();
        // The started intent is a chooser, and the send intent is read from its EXTRA_INTENT.
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Sharing closes the selection bar.
        assertFalse(shown(R.id.layout_actions));

        select("folder", "a.txt", "b.jpg");
        view(R.id.layout_action_share).performClick();
        Intent multiple = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, multiple.getAction());
        assertEquals("*/*", multiple.getType());
        assertTrue((multiple.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        ArrayList<Uri> uris = multiple.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
    }

    @Test
    public void bookmarkAddsOneRowPerPath() throws Exception {
        TestSupport.dir("music");
        browse();
        select("music");
        // The same folder is bookmarked twice, yet the provider holds one row for its path, with
        // the folder name and the full path.
        view(R.id.layout_action_bookmark).performClick();
        select("music");
        view(R.id.layout_action_bookmark).performClick();
        try (Cursor rows = activity.getContentResolver().query(BookmarkProvider.CONTENT_URI,
                new String[]{"name", "path"}, null, null, null)) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals("music", rows.getString(0));
            assertEquals(ROOT + "/music", rows.getString(1));
        }
    }

    @Test
    public void excludeAndIncludeMediaScanToggleNomediaAndMenu() throws Exception {
        TestSupport.dir("pics/sub");
        browse();
        tap("pics");
        Menu menu = TestSupport.optionsMenu(activity);
        assertTrue(menu.findItem(R.id.menu_media_scan_exclude).isVisible());
        assertFalse(menu.findItem(R.id.menu_media_scan_include).isVisible());

        // Excluding writes a .nomedia file into the current folder, shows a toast, and swaps the
        // menu so only include is offered.
        assertTrue(TestSupport.selectOption(activity, R.id.menu_media_scan_exclude));
        TestSupport.settle();
        File nomedia = new File(ROOT + "/pics/.nomedia");
        assertTrue(nomedia.exists());
        assertEquals(activity.getString(R.string.media_library_removed), ShadowToast.getTextOfLatestToast());
        menu = TestSupport.optionsMenu(activity);
        assertTrue(menu.findItem(R.id.menu_media_scan_include).isVisible());
        assertFalse(menu.findItem(R.id.menu_media_scan_exclude).isVisible());

        // Below an excluded folder neither item is offered.
        tap("sub");
        menu = TestSupport.optionsMenu(activity);
        assertFalse(menu.findItem(R.id.menu_media_scan_include).isVisible());
        assertFalse(menu.findItem(R.id.menu_media_scan_exclude).isVisible());
        back();

        // Back in pics, including deletes the .nomedia file and shows the added toast.
        assertTrue(TestSupport.selectOption(activity, R.id.menu_media_scan_include));
        TestSupport.settle();
        assertFalse(nomedia.exists());
        assertEquals(activity.getString(R.string.media_library_added), ShadowToast.getTextOfLatestToast());
        // Including again finds no .nomedia to remove.
        assertTrue(TestSupport.selectOption(activity, R.id.menu_media_scan_include));
        assertEquals(activity.getString(R.string.error_generic), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void categoryIconsOpenTheirScreensAfter200msWithRectAndColour() throws Exception {
        start(null);
        int[] icons = {R.id.layout_images, R.id.layout_videos, R.id.layout_music, R.id.layout_documents, R.id.layout_apps};
        Class<?>[] screens = {ImagesActivity.class, VideosActivity.class, AudiosActivity.class,
                DocumentsActivity.class, AppsActivity.class};
        // The expected colours line up by index with the icons and screens.
        String[] colours = {"#AB47BC", "#C2185B", "#43A047", "#2196F3", "#E65100"};
        for (int i = 0; i < icons.length; i++) {
            view(icons[i]).performClick();
            // Nothing has started 150 ms after the click; by 210 ms the screen has started, which
            // brackets the 200 ms delay.
            ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
            assertNull(nextStarted());
            ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS);
            Intent intent = nextStarted();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Each start carries its colour under animation_color and a Rect under img.
            assertEquals(colours[i], intent.getStringExtra("animation_color"));
            Rect rect = intent.getParcelableExtra("img");
            assertNotNull(rect);
        }
    }

    @Test
    public void fileUriIntentOpensItsDirectoryAtStartAndAsNewIntent() throws Exception {
        File copied = TestSupport.file("dest/copied.txt", "x");
        TestSupport.file("other/moved.txt", "x");
        // A file URI opens the folder that holds the file, both at launch and when it arrives
        // through onNewIntent.
        start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(copied)));
        assertEquals(ROOT + "/dest", fragment().getPath());
        assertEquals(Arrays.asList("copied.txt"), names());

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(ROOT + "/other/moved.txt"))));
        TestSupport.settle();
        assertEquals(ROOT + "/other", fragment().getPath());
        assertEquals(Arrays.asList("moved.txt"), names());
        assertEquals(ROOT + "/other", pathText());
    }

    @Test
    public void withoutStorageAccessAsksForItAndReloadsOnceGranted() throws Exception {
        // This is denied after setUp has granted it, so the activity starts without write access.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start(null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The activity asks for write storage access and shows an empty list until it is granted.
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertEquals(Arrays.asList(), names());

        TestSupport.file("later.txt", "x");
        TestSupport.grantStorage();
        // Handing the activity a granted result reloads the list, which now shows the file created
        // while access was denied.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        TestSupport.settle();
        assertEquals(Arrays.asList("later.txt"), names());
    }
}
