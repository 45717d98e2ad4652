/*
 * Checks SafHelper.isWithinTree on tree URIs of the external storage provider, whose document ids
 * are a volume, a colon and a path. A tree holds itself and what lies below it, but not another
 * volume or a sibling folder.
 */
package app.file.core.data.io.storage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SafHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private DocumentFile tree(String id) {
        return DocumentFile.fromTreeUri(context,
                DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", id));
    }

    /** A grant covers its folder and what lies below, not a sibling sharing the name's start. */
    @Test
    public void treeHoldsItsOwnFolderOnly() {
        DocumentFile work = tree("primary:work");
        assertTrue(SafHelper.isWithinTree(work, work));
        assertTrue(SafHelper.isWithinTree(tree("primary:work/a"), work));
        // "work2" begins with "work" yet is a sibling, so passing needs the match to stop at a
        // folder boundary and not at any shared prefix.
        assertFalse(SafHelper.isWithinTree(tree("primary:work2/a"), work));
        assertFalse(SafHelper.isWithinTree(tree("1234-5678:work/a"), work));
        // The volume root "primary:" holds every path on that volume, work2 included.
        assertTrue(SafHelper.isWithinTree(tree("primary:work2/a"), tree("primary:")));
    }
}
