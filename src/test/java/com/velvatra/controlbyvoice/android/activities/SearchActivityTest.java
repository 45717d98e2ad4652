/*
 * Goes from the file list to the search screen and out again. FileManagerActivity opens at the
 * storage root, its search menu item starts SearchActivity, and each typed query is checked by the
 * rows it produces and by the intent a tap starts. type sets the query field and polls the search
 * screen's FileViewModel until a new listing that is no longer running appears, then lays the list
 * out so its rows exist. tap finds a row by the absolute path it shows and clicks it. A file opens
 * with a view intent, and a folder opens in FileManagerActivity.
 */
package com.velvatra.controlbyvoice.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.file.data.ViewState;
import app.fileops.viewmodel.FileViewModel;

import com.velvatra.control.byvoice.all.R;
import com.velvatra.controlbyvoice.android.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.List;

/** The search job: opened from the file list's menu, a typed query lists matches, a tap opens one. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private SearchActivity search;
    private RecyclerView results;

    /** Types the query, waits (bounded) for its finished state and lays the rows out. */
    private List<String> type(String text) throws InterruptedException {
        FileViewModel model = new ViewModelProvider(search).get(FileViewModel.class);
        // The listing from before typing is kept so the loop waits for a different value, not an
        // earlier finished one.
        ViewState before = model.getListing().getValue();
        ((EditText) search.findViewById(R.id.search_query)).setText(text);
        ViewState state = before;
        // Stops once a state other than the earlier one has arrived and is finished, or after 400
        // rounds of 25 ms, about ten seconds.
        for (int i = 0; i < 400 && (state == before || state.isRunning()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            state = model.getListing().getValue();
        }
        // A fixed exact size of 1080 by 4000 gives the list room to create a view for every row
        // before their texts are read.
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 1080, 4000);
        return TestSupport.texts(results);
    }

    private void tap(File file) {
        for (int i = 0; i < results.getChildCount(); i++) {
            if (TestSupport.texts(results.getChildAt(i)).contains(file.getAbsolutePath())) {
                results.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row for " + file);
    }

    @Test
    public void searchListsMatchesAndOpensTheTappedOne() throws Exception {
        File root = TestSupport.storage();
        TestSupport.grantStorage();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4_000_000, 1_000_000, 1_000_000);
        File report = TestSupport.file("report.txt", "r");
        File pdf = TestSupport.file("a/Report2.pdf", "p");
        File doc = TestSupport.file("a/b/old-report.doc", "d");
        TestSupport.file("notes.txt", "n");
        TestSupport.file("a/photo.jpg", "j");

        FileManagerActivity files = Robolectric.buildActivity(FileManagerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(root))).setup().get();
        TestSupport.settle();
        assertTrue(TestSupport.selectOption(files, R.id.menu_search));
        // The search screen is built from the very intent the menu item started, so it gets
        // whatever the file list put in it.
        search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(files).getNextStartedActivity()).setup().get();
        results = search.findViewById(R.id.search_results);

        List<String> texts = type("report");
        assertEquals(3, results.getAdapter().getItemCount());
        for (File found : new File[]{report, pdf, doc}) {
            assertTrue(texts.toString(), texts.contains(found.getName()) && texts.contains(found.getAbsolutePath()));
        }
        tap(report);
        Intent view = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().toString(), view.getData().getPath().endsWith("/report.txt"));

        File folder = doc.getParentFile();
        // Of the names in the tree only the folder a/b contains "b", so exactly one row is
        // expected, and it is a folder.
        type("b");
        assertEquals(1, results.getAdapter().getItemCount());
        tap(folder);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(FileManagerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Uri.fromFile(folder), open.getData());
    }
}
