/*
 * Checks FileUtils.resolveTarget against a real folder, creating each expected name before the
 * next call so the result shows how far the numbering must go.
 */
package com.velvatra.controlbyvoice.android.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.velvatra.controlbyvoice.android.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    /** "a.txt" becomes "a (1).txt", then "a (2).txt"; folders and dot files keep their whole name. */
    @Test
    public void resolveTargetGivesFirstFreeName() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Storage is set up before TestSupport.dir creates the work folder.
        TestSupport.storage();
        File dir = TestSupport.dir("work");
        // Nothing exists yet, so the name comes back unchanged.
        assertEquals(new File(dir, "a.txt"), FileUtils.resolveTarget(context, dir, "a.txt"));
        TestSupport.file("work/a.txt", "");
        assertEquals(new File(dir, "a (1).txt"), FileUtils.resolveTarget(context, dir, "a.txt"));
        TestSupport.file("work/a (1).txt", "");
        // With "a.txt" and "a (1).txt" both taken, the count moves on to 2.
        assertEquals(new File(dir, "a (2).txt"), FileUtils.resolveTarget(context, dir, "a.txt"));
        TestSupport.dir("work/v1.0");
        // The folder's name is not split at its dot; the suffix goes after the whole name.
        assertEquals(new File(dir, "v1.0 (1)"), FileUtils.resolveTarget(context, dir, "v1.0"));
        TestSupport.file("work/.profile", "");
        assertEquals(new File(dir, ".profile (1)"), FileUtils.resolveTarget(context, dir, ".profile"));
    }
}
