/*
 * Drives FileRepository through its LiveData view state. setUp builds a small tree on the shadowed
 * external storage and records every posted state, search submits a query and polls until a state
 * that is no longer running arrives, and tearDown releases the repository. The tree has five files
 * and an empty folder, and three of the file names contain "report" in some case.
 */
package app.file.data;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velvatra.controlbyvoice.android.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** FileRepository's matching: names that contain the query, in any case, anywhere in the tree. */
@RunWith(RobolectricTestRunner.class)
public class FileRepositoryTest {

    private File root;
    private final FileRepository repository = new FileRepository();
    private final List<ViewState> states = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        root = TestSupport.storage();
        TestSupport.file("report.txt", "r");
        TestSupport.file("notes.txt", "n");
        TestSupport.file("a/Report2.pdf", "p");
        TestSupport.file("a/photo.jpg", "j");
        TestSupport.file("a/b/old-report.doc", "d");
        TestSupport.dir("a/c");
        repository.getViewState().observeForever(states::add);
    }

    /** Submits the query and waits (bounded) for the finished state it posts. */
    private List<String> search(String text) throws InterruptedException {
        states.clear();
        repository.submit(FileRepository.Query.create(root, text));
        // Runs at most 400 rounds of 25 ms, about ten seconds, before the test gives up. Each
        // round first runs the main looper so values posted from the background reach the
        // observer.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!states.isEmpty() && !states.get(states.size() - 1).isRunning()) {
                return states.get(states.size() - 1).getPaths();
            }
            Thread.sleep(25);
        }
        throw new AssertionError("search for '" + text + "' did not finish");
    }

    @Test
    public void findsNamesContainingTheQueryInAnyCase() throws Exception {
        List<String> found = new ArrayList<>(search("report"));
        // The list is sorted because the walk's order is not part of the rule checked here.
        Collections.sort(found);
        assertEquals(Arrays.asList(new File(root, "a/Report2.pdf").getAbsolutePath(),
                new File(root, "a/b/old-report.doc").getAbsolutePath(),
                new File(root, "report.txt").getAbsolutePath()), found);
        assertEquals(3, search("REPORT").size());
        assertEquals(0, search("zzz").size());
        // An empty query matches nothing, though every name contains the empty string.
        assertEquals(0, search("").size());
    }

    @After
    public void tearDown() {
        repository.release();
    }
}
