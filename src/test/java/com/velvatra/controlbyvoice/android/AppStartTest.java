/*
 * Boots FileManagerActivity on empty shadowed storage with storage permissions and stubbed disk
 * statistics, then waits for the background tasks. It checks the home screen's storage text and
 * that the home icons and images sections are shown. The visible texts are printed and a PNG of
 * the window is written for inspection.
 */
package com.velvatra.controlbyvoice.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import com.velvatra.control.byvoice.all.R;
import com.velvatra.controlbyvoice.android.activities.FileManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The start: boots the app, launches the launcher screen, prints its texts and saves a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startShowsHomeScreen() throws Exception {
        TestSupport.storage();
        TestSupport.grantStorage();
        // With Robolectric's 4096-byte blocks, 4,000,000 blocks are 16,384,000,000 bytes and
        // 1,000,000 are 4,096,000,000. The asserted label shows these as 15 and 3 GB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4_000_000, 1_000_000, 1_000_000);
        FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        TestSupport.settle();
        View root = activity.getWindow().getDecorView();

        List<String> texts = TestSupport.texts(root);
        System.out.println("Texts on the screen: " + texts);
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.equals("Total: 15 GB available 3 GB")));
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_home_icons).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_images).getVisibility());

        // Native graphics mode is what makes draw paint real pixels into this bitmap. The PNG path
        // is relative to the working directory of the test run.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
