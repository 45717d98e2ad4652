package com.velvatra.controlbyvoice.android.activities.catagoryActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velvatra.control.byvoice.all.R;
import com.velvatra.controlbyvoice.android.TestSupport;
import com.velvatra.controlbyvoice.android.adapters.DocListAdapter;
import com.velvatra.controlbyvoice.android.ui.TouchImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The category screens as FileListFragment opens them: listing, tap options, empty layout. */
@RunWith(RobolectricTestRunner.class)
public class CategoryScreensTest {

    @Before
    public void setUp() {
        TestSupport.storage();
    }

    @Test
    public void imagesGridShowsNameSizeAndDate() throws Exception {
        // 3000 bytes are expected as "2 KB" and 1,572,864 bytes (1.5 × 1024 × 1024) as "1 MB", so
        // sizes show as whole 1024-based units rounded down.
        File a = sized("DCIM/a.jpg", 3000);
        File b = sized("Pictures/b.jpg", 1_572_864);
        media("images", a, b);
        ImagesActivity activity = open(ImagesActivity.class).get();
        RecyclerView grid = activity.findViewById(R.id.recycler_view_images_list);

        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        List<String> texts = TestSupport.texts(grid);
        // The first 19 characters of Date.toString are the weekday, month, day and time to the
        // second, leaving out the zone and year.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("a.jpg", "2 KB", "b.jpg", "1 MB",
                new Date(a.lastModified()).toString().substring(0, 19))));
        assertEquals(View.GONE, activity.findViewById(R.id.noMediaLayout).getVisibility());
    }

    @Test
    public void viewOpensViewerAtPictureWhoseShareDeleteAndBackWork() throws Exception {
        File a = sized("DCIM/a.jpg", 10);
        File b = sized("DCIM/b.jpg", 10);
        File c = sized("DCIM/c.jpg", 10);
        media("images", a, b, c);
        ActivityController<ImagesActivity> images = open(ImagesActivity.class);
        RecyclerView grid = images.get().findViewById(R.id.recycler_view_images_list);
        // Taps the second picture, b, and picks option 0, which starts the viewer.
        tap(grid, 1);
        choose(0);
        Intent view = next();
        assertEquals(ImageViewActivity.class.getName(), view.getComponent().getClassName());

        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, view).setup().get();
        ViewPager pager = viewer.findViewById(R.id.pager);
        // The viewer opens at the tapped position, 1, and shows that file's path.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(b.getPath(), ((TextView) viewer.findViewById(R.id.tv_image_path)).getText().toString());

        // page picks the current page by its left edge, so each click hits the buttons of the
        // picture now shown.
        page(pager).findViewById(R.id.fab_share).performClick();
        // The share goes out through a chooser whose inner send must carry the read grant.
        granted(chosen(), "image/*");

        page(pager).findViewById(R.id.fab_delete).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(b.exists());
        // The page now shown is c's, whose delete removes c.
        page(pager).findViewById(R.id.fab_delete).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(c.exists());
        // Of the three pictures only a is left, so the pager holds one page.
        assertEquals(1, pager.getAdapter().getCount());

        viewer.findViewById(R.id.id_back_arrow).performClick();
        assertTrue(viewer.isFinishing());
        images.pause().resume();
        ShadowLooper.idleMainLooper();
        assertFalse(TestSupport.texts(grid).contains("b.jpg"));
        assertEquals(1, grid.getChildCount());
    }

    @Test
    public void imagesShareAndDelete() throws Exception {
        File a = sized("DCIM/a.jpg", 10);
        File b = sized("DCIM/b.jpg", 10);
        media("images", a, b);
        ImagesActivity activity = open(ImagesActivity.class).get();
        RecyclerView grid = activity.findViewById(R.id.recycler_view_images_list);

        tap(grid, 0);
        // Option 1 shares the tapped picture, a, through a chooser.
        choose(1);
        granted(chosen(), "image/*");

        tap(grid, 0);
        // Option 2 deletes the tapped picture: the file goes, and its row with it.
        choose(2);
        assertFalse(a.exists());
        assertEquals(1, grid.getAdapter().getItemCount());
        assertFalse(TestSupport.texts(grid).contains("a.jpg"));

        // A delete that fails keeps the picture: a folder with files can't be deleted.
        b.delete();
        // The keep file turns DCIM/b.jpg into a non-empty folder at the same path the provider
        // names, so deleting it fails.
        TestSupport.file("DCIM/b.jpg/keep", "x");
        tap(grid, 0);
        choose(2);
        assertTrue(b.exists());
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void imagesWithNoPicturesShowEmptyLayoutWhoseImageGoesBack() throws Exception {
        // The images table exists in the provider but has no rows.
        media("images");
        ImagesActivity activity = open(ImagesActivity.class).get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noMediaLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recycler_view_images_list).getVisibility());
        // The empty layout's image finishes the screen.
        activity.findViewById(R.id.empty_img).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void documentsFindsNestedDocumentsAndOpensSharesDeletes() throws Exception {
        File pdf = TestSupport.file("a/b/report.PDF", "pdf");
        TestSupport.file("a/notes.txt", "txt");
        TestSupport.file("c/d/e/slides.pptx", "ppt");
        TestSupport.file("a/photo.jpg", "jpg");
        TestSupport.file("page.html", "html");
        // The walk runs off the main thread: held behind a busy background queue, the screen
        // opens with an empty list.
        CountDownLatch busy = new CountDownLatch(1);
        // The serial executor runs one task at a time, so this blocking task holds back the walk
        // queued after it until busy is counted down.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> await(busy));
        DocumentsActivity activity = open(DocumentsActivity.class).get();
        RecyclerView list = activity.findViewById(R.id.recycler_view_docs_list);
        assertEquals(0, list.getAdapter().getItemCount());
        busy.countDown();
        // Counting down frees the queue, and settle waits until the walk's results reach the list.
        TestSupport.settle();
        // The nested files in a/b and c/d/e are found and the upper-case .PDF extension is
        // accepted, while photo.jpg is left out.
        assertEquals(new HashSet<>(Arrays.asList("report.PDF", "notes.txt", "slides.pptx", "page.html")),
                new HashSet<>(TestSupport.texts(list)));

        // A document that no app opens shows a notice.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(list, TestSupport.texts(list).indexOf("page.html"));
        choose(0);
        assertEquals(activity.getString(R.string.no_app_to_open), ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // A recycled row shows the plain icon for a document type with none of its own.
        DocListAdapter adapter = (DocListAdapter) list.getAdapter();
        // Binding report.PDF and then page.html to the same holder imitates a recycled row, and
        // the icon must not keep the PDF's.
        DocListAdapter.DocViewHolder recycled = (DocListAdapter.DocViewHolder) list.findViewHolderForAdapterPosition(0);
        adapter.onBindViewHolder(recycled, TestSupport.texts(list).indexOf("report.PDF"));
        adapter.onBindViewHolder(recycled, TestSupport.texts(list).indexOf("page.html"));
        assertEquals(R.drawable.media_file, shadowOf(recycled.iconView.getDrawable()).getCreatedFromResId());
        // Rebinding every row puts the list back in adapter order before the row index is taken.
        adapter.notifyDataSetChanged();
        ShadowLooper.idleMainLooper();

        int row = TestSupport.texts(list).indexOf("report.PDF");
        tap(list, row);
        choose(0);
        Intent open = next();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The upper-case .PDF file still opens with the type application/pdf.
        assertEquals("application/pdf", open.getType());

        tap(list, row);
        choose(1);
        assertEquals(Intent.ACTION_SEND, chosen().getAction());

        tap(list, row);
        choose(2);
        assertFalse(pdf.exists());
        assertFalse(TestSupport.texts(list).contains("report.PDF"));
        // Three of the four documents remain.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void musicListsItsTableAndOpensSharesDeletes() throws Exception {
        // 5000 bytes are expected as "4 KB" and 10 bytes as "0 KB", the same rounding down in
        // 1024-byte units as the images grid uses.
        File one = sized("Music/one.mp3", 5000);
        File two = sized("Music/two.mp3", 10);
        media("audio", one, two);
        AudiosActivity activity = open(AudiosActivity.class).get();
        // The audio list fills from a background task, so settle waits for it before the rows are
        // read.
        TestSupport.settle();
        RecyclerView list = activity.findViewById(R.id.recycler_view_audio_list);
        List<String> texts = TestSupport.texts(list);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("one.mp3", "4 KB", "two.mp3", "0 KB",
                new Date(one.lastModified()).toString().substring(0, 19))));

        tap(list, 0);
        choose(0);
        Intent open = next();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("audio/*", open.getType());

        tap(list, 0);
        choose(1);
        // The share's chooser wraps a send with the audio type.
        assertEquals("audio/*", chosen().getType());

        tap(list, 0);
        choose(2);
        // Option 2 deletes one.mp3, leaving a single row.
        assertFalse(one.exists());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void videosListTheirTableAndHomeMenuGoesBack() throws Exception {
        File one = sized("Movies/one.mp4", 3000);
        File two = sized("Movies/two.mp4", 10);
        media("video", one, two);
        VideosActivity activity = open(VideosActivity.class).get();
        TestSupport.settle();
        RecyclerView list = activity.findViewById(R.id.recycler_view_video_list);
        List<String> texts = TestSupport.texts(list);
        // Video sizes and dates are checked against the platform's Formatter and DateFormat,
        // unlike the audio and image rows.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("one.mp4", "two.mp4",
                Formatter.formatFileSize(activity, 3000), DateFormat.getDateFormat(activity).format(new Date(one.lastModified())))));
        // Two rows of name, size and date make six texts, so the rows show nothing else.
        assertEquals(6, texts.size());

        // The home menu item finishes the screen.
        assertTrue(TestSupport.selectOption(activity, R.id.menu_home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appsListOnlyTheApkFilesAndInstall() throws Exception {
        File apk = TestSupport.file("Download/one.apk", "apk");
        // Two.APK lies two folders down and is upper case yet must be listed, while old.apk.bak,
        // whose name only contains ".apk", must not be.
        TestSupport.file("x/y/Two.APK", "apk");
        TestSupport.file("Download/notes.txt", "txt");
        TestSupport.file("Download/old.apk.bak", "bak");
        AppsActivity activity = open(AppsActivity.class).get();
        TestSupport.settle();
        RecyclerView list = activity.findViewById(R.id.recycler_view_apps_list);
        List<String> texts = TestSupport.texts(list);
        assertEquals(new HashSet<>(Arrays.asList("one.apk", "Two.APK")), new HashSet<>(texts));

        tap(list, texts.indexOf("one.apk"));
        choose(0);
        Intent install = next();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Installing starts a view intent with the package archive type and leaves the file in
        // place.
        assertTrue(apk.exists());
    }

    @Test
    public void downloadsShowsEmptyImageThatGoesBack() {
        // Started without the extras that open supplies, the screen still shows its empty image.
        DownloadsActivity activity = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
        View empty = activity.findViewById(R.id.empty_img);
        assertEquals(View.VISIBLE, empty.getVisibility());
        empty.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void viewerPictureZoomsWithPinchUpToFiveTimesAndBack() {
        TouchImageView view = new TouchImageView(RuntimeEnvironment.getApplication());
        view.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // Laid out at 400 by 400, the view fits the 100 by 100 bitmap, and that starting scale is
        // the reference for the zoom.
        view.layout(0, 0, 400, 400);
        float fitted = scale(view);

        // Spreading from 100 to 3000 asks for about thirty times the fitted scale, but the view
        // must stop at five times.
        pinch(view, 100, 3000);
        assertEquals(ImageView.ScaleType.MATRIX, view.getScaleType());
        assertEquals(5 * fitted, scale(view), 0.01f);

        // Pinching back in from 3000 to 20 must return the view to its fitted FIT_CENTER state.
        pinch(view, 3000, 20);
        assertEquals(ImageView.ScaleType.FIT_CENTER, view.getScaleType());
    }

    /** A send whose receiver may read the stream. */
    private static void granted(Intent send, String type) {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        // Without the read grant, the receiving app couldn't open the shared content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    private static void await(CountDownLatch latch) {
        try {
            // The wait is bounded at 20 seconds so a test that never counts down can't hold the
            // executor for good. The interrupt flag is restored for the caller.
            latch.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static File sized(String relative, int bytes) throws Exception {
        // Creates the file through TestSupport, then overwrites it with the given count of zero
        // bytes so its length is exact.
        File file = TestSupport.file(relative, "");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    /** Stands in for MediaStore: rows naming the given files for the table whose path has `table`. */
    private static void media(String table, File... files) {
        // Only query answers. insert, update and delete change nothing, so the tests judge deletes
        // by the file on disk.
        ContentProvider provider = new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
                MatrixCursor cursor = new MatrixCursor(new String[]{
                        MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA});
                // MediaStore content URIs carry the table name as a path segment, such as images
                // or audio. Any other query gets an empty cursor with the same two columns.
                if (uri.getPathSegments().contains(table)) {
                    for (File file : files) {
                        cursor.addRow(new Object[]{file.getName(), file.getPath()});
                    }
                }
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        };
        // Registered under the media authority, the provider answers the MediaStore URIs the
        // screens query.
        ShadowContentResolver.registerProviderInternal("media", provider);
    }

    /** Starts the screen with the extras FileListFragment gives it and lets the reveal run. */
    private static <T extends Activity> ActivityController<T> open(Class<T> type) {
        // These are the extras FileListFragment supplies: a start rectangle under "img" and a
        // colour string for the animation.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("img", new Rect(10, 20, 110, 80)).putExtra("animation_color", "#AB47BC");
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // One second of main-looper time lets the reveal animation finish before the test touches
        // the screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return controller;
    }

    private static void tap(RecyclerView list, int position) {
        Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Runs a second of queued main-looper work so the list has laid out its rows before one is
        // looked up.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The touch goes to the row's centre, in the list's coordinates.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up 50 ms apart at the same point make a click, not a long press or a
        // scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        // A new dialog must appear, so a tap that opens nothing fails here rather than later in
        // choose.
        assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    private static void choose(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        ShadowLooper.idleMainLooper();
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The intent inside the chooser the screen started. */
    private static Intent chosen() {
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real intent in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The page the pager shows now. */
    private static View page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A page's left edge matches the pager's scroll position only for the page shown,
            // since the other pages sit a page width to either side.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no current page");
    }
    private static float scale(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // MSCALE_X of the image matrix is the horizontal scale factor the view applies to the
        // bitmap.
        return values[Matrix.MSCALE_X];
    }

    /** Two fingers on a horizontal line, their span going from `from` to `to` in ten steps. */
    private static void pinch(View view, int from, int to) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_DOWN, 1, from));
        // The second pointer goes down with index 1 packed into the action through
        // ACTION_POINTER_INDEX_SHIFT.
        view.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, from));
        for (int i = 1; i <= 10; i++) {
            // The steps use integer arithmetic: from 100 to 3000, the first move has a span of 100
            // + 2900 × 1 / 10 = 390.
            view.dispatchTouchEvent(fingers(t + 20 * i, MotionEvent.ACTION_MOVE, 2, from + (to - from) * i / 10));
        }
        // The second finger lifts first, then the last one with ACTION_UP, which ends the gesture.
        view.dispatchTouchEvent(fingers(t + 300, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, to));
        view.dispatchTouchEvent(fingers(t + 300, MotionEvent.ACTION_UP, 1, to));
    }

    private static MotionEvent fingers(long time, int action, int count, int span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // The fingers sit at 200 minus and plus half the span, so their distance is the span:
            // for 100 they are at 150 and 250. With one finger, only the left position is used.
            coords[i].x = 200 + (i == 0 ? -span : span) / 2f;
            coords[i].y = 200;
        }
        // The remaining arguments are meta state and button state of 0, x and y precision of 1,
        // and zero for device, edge flags, source and flags.
        return MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
