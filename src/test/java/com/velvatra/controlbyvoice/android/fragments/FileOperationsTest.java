/*
 * Drives the file list the way a user does, under Robolectric. Each test lays out files in a fresh
 * work folder and opens FileManagerActivity on it. It then checks rows, taps action views or menu
 * items and answers the dialog, and finally inspects the disk, the list rows, toasts and
 * notifications. open() must run after the files exist, because the listing is loaded when the
 * activity starts. The helpers end with TestSupport.settle() so queued work finishes before the
 * next assertion, and the tests share the activity and fragment fields with the Robolectric
 * shadows for toasts, dialogs, notifications and started activities.
 */
package com.velvatra.controlbyvoice.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.file.task.MkdirTask;
import app.file.task.TaskRunnerFactory;
import app.fileops.model.FileRoot;

import com.velvatra.control.byvoice.all.R;
import com.velvatra.controlbyvoice.android.FileManagerApplication;
import com.velvatra.controlbyvoice.android.TestSupport;
import com.velvatra.controlbyvoice.android.activities.FileManagerActivity;
import com.velvatra.controlbyvoice.android.activities.SafPromptActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import lib.files.core.model.item.FileItem;

/** The file jobs as a user runs them from the file list: tap, fill and confirm, then disk, list and toasts. */
@RunWith(RobolectricTestRunner.class)
public class FileOperationsTest {

    /**
     * Fixed modification time in milliseconds for the source files, so the extract test can
     * compare restored dates exactly; the second file uses TIME + 4000 so the two times differ.
     */
    private static final long TIME = 1_600_000_000_000L;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Folder the activity opens; setUp makes it anew before every test.
     */
    private File work;
    private FileManagerActivity activity;
    private FileListFragment fragment;

    @Before
    public void setUp() {
        // Runs before TestSupport.dir so the work folder is created after this storage setup.
        TestSupport.storage();
        work = TestSupport.dir("work");
    }

    private void open() throws Exception {
        // Access is granted before the activity is built, so its first listing already runs with
        // it.
        TestSupport.grantStorage();
        // ACTION_VIEW with the file Uri of work makes the activity open that folder; setup() takes
        // it through create, start and resume.
        activity = Robolectric.buildActivity(FileManagerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(work))).setup().get();
        // Lets the first listing finish before the fragment and its adapter are read.
        TestSupport.settle();
        fragment = (FileListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Returns the rows in adapter order, as shown; tests compare whole lists, so they also check
     * the order, folders first as the expected lists show.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < fragment.getListAdapter().getCount(); i++) {
            names.add(((FileItem) fragment.getListAdapter().getItem(i)).getName());
        }
        return names;
    }

    /**
     * Each row is found by its current index in names(), so names may be given in any order;
     * settling lets the selection's action views appear before tap().
     */
    private void check(String... rows) throws Exception {
        for (String row : rows) {
            fragment.getListView().setItemChecked(names().indexOf(row), true);
        }
        TestSupport.settle();
    }

    private void tap(int id) throws Exception {
        // performClick returns false when no click listener runs, so the assert fails if the
        // action is not wired.
        assertTrue(fragment.getView().findViewById(id).performClick());
        TestSupport.settle();
    }

    /** Opens the row's folder with a tap on its row. */
    private void openRow(String row) throws Exception {
        ListView list = fragment.getListView();
        int position = names().indexOf(row);
        // Passes the row view, its position and the position as id; getChildAt counts visible
        // children, which matches the adapter position only while the list is unscrolled.
        list.performItemClick(list.getChildAt(position), position, position);
        TestSupport.settle();
    }

    /** Types name into the latest dialog's field (null: keep it) and presses its positive button. */
    private String confirm(String name) throws Exception {
        // Takes the most recently shown dialog, so this must follow right after the tap that opens
        // it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Searches the dialog's whole view tree; a dialog without a text field yields null.
        EditText field = find(dialog.getWindow().getDecorView());
        // The text before editing is returned so callers can check the prefilled value, e.g.
        // "notes.txt" in the rename test.
        String shown = field != null ? field.getText().toString() : null;
        // With no field present, field is null, so callers pass null for plain confirmations such
        // as delete.
        if (name != null) {
            field.setText(name);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        return shown;
    }

    /**
     * Depth-first search returning the first EditText in child order, or null when the tree has
     * none.
     */
    private static EditText find(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private List<Notification> notifications() {
        // Every notification posted so far through the shadowed NotificationManager.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String title(Notification notification) {
        // String.valueOf turns a missing title into "null", so a comparison fails instead of
        // throwing.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void newFolderCreatesNestedAndIgnoresEmptyName() throws Exception {
        open();
        // The floating button opens the folder-name dialog.
        tap(R.id.fb_new_folder);
        confirm("Photos");
        assertTrue(new File(work, "Photos").isDirectory());
        assertEquals(Collections.singletonList("Photos"), names());
        assertEquals("Folder created", ShadowToast.getTextOfLatestToast());

        // Second route to the same dialog, through the options menu.
        TestSupport.selectOption(activity, R.id.menu_create_folder);
        TestSupport.settle();
        // "a/b" makes both levels, yet the list shows only the top folder "a".
        confirm("a/b");
        assertTrue(new File(work, "a/b").isDirectory());

        assertEquals(List.of("a", "Photos"), names());
        // Counts toasts first: an empty name must show none and create nothing, leaving just
        // "Photos" and "a", i.e. 2 entries.
        int toasts = ShadowToast.shownToastCount();
        tap(R.id.fb_new_folder);
        confirm("");
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(2, work.list().length);
    }

    @Test
    public void renameChangesDiskAndListButNotForEmptyName() throws Exception {
        TestSupport.file("work/notes.txt", "n");
        open();
        check("notes.txt");
        tap(R.id.layout_action_rename);
        // The dialog must open prefilled with the old name.
        assertEquals("notes.txt", confirm("todo.txt"));
        assertEquals("n", read(new File(work, "todo.txt")));
        assertFalse(new File(work, "notes.txt").exists());
        assertEquals(List.of("todo.txt"), names());
        assertEquals("Renamed", ShadowToast.getTextOfLatestToast());

        // An empty name must change nothing: no toast and the same single file on disk.
        int toasts = ShadowToast.shownToastCount();
        check("todo.txt");
        tap(R.id.layout_action_rename);
        confirm("");
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(List.of("todo.txt"), List.of(work.list()));

        // A name that can't be made (no folder "x") fails with the failure toast.
        check("todo.txt");
        tap(R.id.layout_action_rename);
        confirm("x/y.txt");
        assertEquals("Could not rename", ShadowToast.getTextOfLatestToast());
        // The failed rename leaves the source in place.
        assertTrue(new File(work, "todo.txt").exists());
    }

    @Test
    public void deleteRemovesOneThenSeveralWithTree() throws Exception {
        TestSupport.file("work/a.txt", "a");
        TestSupport.file("work/b.txt", "b");
        TestSupport.file("work/d/sub/x.txt", "x");
        open();
        check("a.txt");
        tap(R.id.layout_action_delete);
        // The delete confirmation has no text field, so nothing is typed.
        confirm(null);
        assertFalse(new File(work, "a.txt").exists());
        // "d" is listed before "b.txt" because folders come first.
        assertEquals(List.of("d", "b.txt"), names());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());

        // A folder holding a nested subtree and a file are deleted in one go.
        check("d", "b.txt");
        tap(R.id.layout_action_delete);
        confirm(null);
        assertEquals(0, work.list().length);
        assertEquals(List.of(), names());
        // No progress dialog may still be showing once the multi-item delete has finished.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    @Test
    public void copyPastesWholeTreesFreeNamesAndEmptiesClipboard() throws Exception {
        TestSupport.file("work/a.txt", "a");
        TestSupport.file("work/d/sub/x.txt", "x");
        TestSupport.dir("work/dest");
        open();
        check("a.txt", "d");
        tap(R.id.layout_action_copy);
        MenuItem paste = TestSupport.optionsMenu(activity).findItem(R.id.menu_paste);
        // The paste title counts the clipboard items, and the icon level carries the same count,
        // 2.
        assertEquals("Copy 2 items here", paste.getTitle().toString());
        assertEquals(2, paste.getIcon().getLevel());
        // Pasting into the folder the items came from: both names are taken, so the copies get "
        // (1)" and the folder copy carries its whole tree.
        TestSupport.selectOption(activity, R.id.menu_paste);
        TestSupport.settle();
        assertEquals("a", read(new File(work, "a (1).txt")));
        assertEquals("x", read(new File(work, "d (1)/sub/x.txt")));
        // Copying leaves the source untouched.
        assertEquals("a", read(new File(work, "a.txt")));
        assertEquals(List.of("d", "d (1)", "dest", "a (1).txt", "a.txt"), names());

        // Second round: copy, open dest, paste; the names are free there, so they stay unchanged.
        check("a.txt", "d");
        tap(R.id.layout_action_copy);
        openRow("dest");
        TestSupport.selectOption(activity, R.id.menu_paste);
        TestSupport.settle();
        File dest = new File(work, "dest");
        assertEquals("a", read(new File(dest, "a.txt")));
        assertEquals("x", read(new File(dest, "d/sub/x.txt")));
        // The list now shows dest's contents, since the paste happened while dest was open.
        assertEquals(List.of("d", "a.txt"), names());
        // The copy notification ends as NotificationProgress writes it: gone, or "Copied" when slow.
        for (Notification notification : notifications()) {
            assertEquals("Copied", title(notification));
        }
        // A finished paste empties the clipboard repository and hides the paste item.
        assertFalse(((FileManagerApplication) app).getRepository().hasItems());
        assertFalse(TestSupport.optionsMenu(activity).findItem(R.id.menu_paste).isVisible());
    }

    @Test
    public void moveLeavesItemsOnlyInTarget() throws Exception {
        TestSupport.file("work/a.txt", "a");
        TestSupport.file("work/d/x.txt", "x");
        TestSupport.dir("work/dest");
        open();
        check("a.txt", "d");
        tap(R.id.layout_action_move);
        assertEquals("Move 2 items here", TestSupport.optionsMenu(activity).findItem(R.id.menu_paste).getTitle().toString());
        openRow("dest");
        TestSupport.selectOption(activity, R.id.menu_paste);
        TestSupport.settle();
        // After the move only dest remains in work.
        assertEquals(List.of("dest"), List.of(work.list()));
        assertEquals("x", read(new File(work, "dest/d/x.txt")));
        // The list is showing dest, where both items arrived.
        assertEquals(List.of("d", "a.txt"), names());
    }

    @Test
    public void clearClipboardHidesPaste() throws Exception {
        TestSupport.file("work/a.txt", "a");
        open();
        check("a.txt");
        tap(R.id.layout_action_copy);
        assertTrue(TestSupport.optionsMenu(activity).findItem(R.id.menu_paste).isVisible());
        // Clearing hides paste without pasting anything.
        TestSupport.selectOption(activity, R.id.menu_clear_clipboard);
        assertFalse(TestSupport.optionsMenu(activity).findItem(R.id.menu_paste).isVisible());
        assertFalse(((FileManagerApplication) app).getRepository().hasItems());
    }

    @Test
    public void compressThenExtractKeepsTreeAndDates() throws Exception {
        TestSupport.file("work/a.txt", "a").setLastModified(TIME);
        TestSupport.file("work/d/sub/x.txt", "x").setLastModified(TIME + 4000);
        // An empty folder checks that folders without files still get an archive entry.
        TestSupport.dir("work/d/empty");
        open();
        check("a.txt", "d");
        tap(R.id.layout_action_compress);
        // Only "pack" is typed; the archive comes out as pack.zip.
        confirm("pack");
        File zip = new File(work, "pack.zip");
        TreeSet<String> entries = new TreeSet<>();
        try (ZipFile file = new ZipFile(zip)) {
            file.stream().forEach(e -> entries.add(e.getName()));
        }
        // Files keep their relative paths and the empty folder is stored as "d/empty/" with a
        // trailing slash; "d" and "d/sub" get no entry of their own because they hold files.
        assertEquals(new TreeSet<>(List.of("a.txt", "d/sub/x.txt", "d/empty/")), entries);
        assertTrue(names().contains("pack.zip"));
        assertEquals("Compressed", title(notifications().get(0)));
        // Tapping the notification opens the folder holding the archive.
        Intent tapped = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(Uri.fromFile(work), tapped.getData());

        check("pack.zip");
        // The extract action becomes visible once an archive row is checked.
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.layout_action_extract).getVisibility());
        // No dialog follows: the archive unpacks into a folder named after it without ".zip".
        tap(R.id.layout_action_extract);
        File pack = new File(work, "pack");
        assertEquals("a", read(new File(pack, "a.txt")));
        assertEquals("x", read(new File(pack, "d/sub/x.txt")));
        assertTrue(new File(pack, "d/empty").isDirectory());
        // The stored modification times come back exactly.
        assertEquals(TIME, new File(pack, "a.txt").lastModified());
        assertEquals(TIME + 4000, new File(pack, "d/sub/x.txt").lastModified());
        assertTrue(names().contains("pack"));
        assertTrue(notifications().stream().anyMatch(n -> title(n).equals("Extracted")));
        // The extraction closed the archive: no open file of this process is it.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(zip.getPath(), fd.getCanonicalPath());
        }
    }

    @Test
    public void extractRefusesEntriesOutsideTheFolder() throws Exception {
        // Builds an archive with one plain entry and two whose names climb out of the target
        // folder with "..", each holding a single byte.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(work, "bad.zip")))) {
            for (String name : new String[] {"ok.txt", "../evil", "../bad2/x"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(1);
                out.closeEntry();
            }
        }
        // A file already in the target folder "bad" must survive the refused extraction.
        File kept = TestSupport.file("work/bad/kept.txt", "k");
        open();
        check("bad.zip");
        tap(R.id.layout_action_extract);
        assertTrue(kept.exists());
        // Nothing may be written beside the archive, outside the target folder.
        assertFalse(new File(work, "evil").exists());
        assertFalse(new File(work, "bad2").exists());
        assertTrue(notifications().stream().anyMatch(n -> title(n).equals("Could not extract")));
    }

    /** A folder below a regular file can't be made, not even by root: the task asks for access. */
    @Test
    public void writeAccessPromptRerunsOnGrantAndEndsOnDenial() throws Exception {
        File blocker = TestSupport.file("work/blocker", "f");
        // Runs MkdirTask directly, without the UI, for a path below a regular file; its failure
        // starts SafPromptActivity.
        TaskRunnerFactory.create(app).run(new MkdirTask(app), FileRoot.create(new File(blocker, "sub")));
        Intent prompt = nextPrompt();

        // Built from the prompt intent, the activity starts the document-tree picker for a result.
        Activity saf = Robolectric.buildActivity(SafPromptActivity.class, prompt).setup().get();
        Intent picker = shadowOf(saf).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3A");
        // Answers the picker with a granted tree; it must be persisted, confirmed by a toast and
        // end the activity.
        shadowOf(saf).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        TestSupport.settle();
        assertTrue(saf.isFinishing());
        assertEquals(tree, app.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        assertEquals("Storage access granted", ShadowToast.getTextOfLatestToast());
        // The rerun fails again on the same path, so it asks again.
        Intent again = nextPrompt();

        Activity second = Robolectric.buildActivity(SafPromptActivity.class, again).setup().get();
        // A cancelled picker ends the activity with no toast and no further prompt.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(second).receiveResult(shadowOf(second).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        TestSupport.settle();
        assertTrue(second.isFinishing());
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(null, nextPrompt());

        // A late answer reaches no one: the receiver was one-shot.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(SafPromptActivity.ACTION_RESULT)
                .putExtra(SafPromptActivity.EXTRA_GRANTED, true));
        // Lets the late broadcast be delivered before checking that no prompt follows.
        TestSupport.settle();
        assertEquals(null, nextPrompt());
    }

    /** The next start of SafPromptActivity, skipping the picker starts. */
    private Intent nextPrompt() {
        // Drains the queue of started activities in order, dropping the picker starts, and returns
        // null once it is empty; entries are consumed, so each call sees only the starts made
        // since the previous one.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(SafPromptActivity.class.getName())) {
                return next;
            }
        }
        return null;
    }
}
