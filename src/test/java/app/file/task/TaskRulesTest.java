/*
 * Runs the transfer and copy tasks through TaskRunnerFactory on files under a "work" folder of the
 * shadowed storage, then checks what lands on disk and in the notification manager. items wraps
 * names under work as FileItems, and read returns a file's text as UTF-8 for comparison.
 */
package app.file.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import app.fileops.model.ReadOnlyListing;
import app.fileops.model.UnmodifiableFileListing;
import app.fileops.notify.ProgressNotifier;

import com.velvatra.controlbyvoice.android.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import lib.files.core.model.item.FileItem;

/** Rules of the copy and move tasks that the file list relies on. */
@RunWith(RobolectricTestRunner.class)
public class TaskRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File work;

    @Before
    public void setUp() {
        TestSupport.storage();
        work = TestSupport.dir("work");
    }

    private List<FileItem> items(String... names) {
        List<FileItem> items = new ArrayList<>();
        for (String name : names) {
            items.add(new FileItem(new File(work, name), app));
        }
        return items;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void moveKeepsTakenNamesAndFallsBackToCopyThenDelete() throws Exception {
        TestSupport.file("work/a.txt", "new");
        TestSupport.file("work/dest/a.txt", "old");
        TestSupport.file("work/d/x.txt", "x");
        File dest = new File(work, "dest");
        // The moved a.txt ("new") meets an existing dest/a.txt ("old"). The old file stays, and
        // the moved one takes the next free name, a (1).txt.
        TaskRunnerFactory.create(app).run(new TransferTask(app, ProgressNotifier.create(app)),
                UnmodifiableFileListing.create(items("a.txt"), dest));
        assertEquals("old", read(new File(dest, "a.txt")));
        assertEquals("new", read(new File(dest, "a (1).txt")));

        // The fallback for a rename that fails (another file system): copy, then delete the source.
        assertTrue(new TransferTask(app, ProgressNotifier.getNoOpListener())
                .executeFallback(UnmodifiableFileListing.create(items("d"), dest)));
        assertEquals("x", read(new File(dest, "d/x.txt")));
        assertFalse(new File(work, "d").exists());
    }

    /** A target that is a regular file can be written by no one: both attempts fail. */
    @Test
    public void copyThatCannotWriteEndsWithFailureNotification() throws Exception {
        File blocker = TestSupport.file("work/blocker", "f");
        TestSupport.file("work/a.txt", "a");
        // The destination is a regular file, so nothing can be written beneath it.
        TaskRunnerFactory.create(app).run(new CopyTask(app, ProgressNotifier.create(app)),
                ReadOnlyListing.create(items("a.txt"), blocker));
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification is left, the failure one, so no progress notification stays
        // behind next to it.
        assertEquals(1, shown.size());
        assertEquals("Could not copy", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The blocker still holds "f", so the failed copy did not overwrite the target file.
        assertEquals("f", read(blocker));
    }
}
