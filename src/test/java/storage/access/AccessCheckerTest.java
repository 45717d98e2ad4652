package storage.access;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvatra.controlbyvoice.android.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AccessCheckerTest {

    /**
     * The probe writes in the nearest folder that exists, leaves nothing behind and never touches
     * a file that has the probe's name; below a regular file nothing can be written.
     */
    @Test
    public void probeFindsAccessAndLeavesFolderAsItWas() throws Exception {
        TestSupport.storage();
        File work = TestSupport.dir("work");
        File kept = TestSupport.file("work/WriteAccessCheck0", "keep");
        AccessChecker checker = new DelegatingAccessChecker(RuntimeEnvironment.getApplication());
        assertTrue(checker.hasWriteAccess(new File(work, "missing/deeper/f")));
        assertArrayEquals(new String[] {"WriteAccessCheck0"}, work.list());
        assertArrayEquals("keep".getBytes(), Files.readAllBytes(kept.toPath()));

        File blocker = TestSupport.file("work/blocker", "f");
        assertFalse(checker.hasWriteAccess(new File(blocker, "x")));
    }
}
