/*
 * Moves every item of a listing into the listing's directory and reports through a
 * ProgressListener. execute tries a plain rename for each item. If any item fails, executeFallback
 * passes over the whole listing again, copying each remaining item through CopyTask's fallback and
 * then deleting its source. Items already moved are skipped on that pass because their source no
 * longer exists. After each successful item, its old paths and its new location are rescanned.
 */
package app.file.task;

import android.content.Context;

import lib.files.core.model.item.FileItem;
import app.file.core.data.io.storage.SafHelper;
import app.fileops.model.ReadOnlyListing;
import app.fileops.model.UnmodifiableFileListing;
import app.fileops.notify.ProgressListener;
import app.fileops.notify.ProgressNotifier;

import com.velvatra.controlbyvoice.android.fragments.BaseFragment;
import com.velvatra.controlbyvoice.android.util.FileUtils;
import com.velvatra.controlbyvoice.android.util.MediaScanner;
import com.velvatra.controlbyvoice.android.util.TaskNotifications;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class TransferTask extends Task<UnmodifiableFileListing> {
    private final Context context;
    private final ProgressListener listener;

    public TransferTask(Context context, ProgressListener listener) {
        // Held as the application context, which lives as long as the process.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    public void prepare(UnmodifiableFileListing listing) {

    }

    @Override
    public void onResult(boolean success, UnmodifiableFileListing listing) {
        if (success) {
            listener.onMoveComplete(taskId, listing.getFile());
            BaseFragment.notifyChanged(context, listing.getFile());
        } else {
            listener.onMoveFailed(taskId, listing.getFile());
        }
    }

    @Override
    public boolean hasFallback() {
        return true;
    }

    @Override
    public void onAccessDenied() {

    }

    @Override
    public boolean execute(UnmodifiableFileListing listing) {
        return new RenameStep().transferAll(listing);
    }

    @Override
    public void cleanUp() {
        TaskNotifications.cancel(taskId,context);
    }

    @Override
    public boolean executeFallback(UnmodifiableFileListing listing) {
        return new CopyStep().transferAll(listing);
    }

    private abstract class TransferBase {

        protected abstract boolean transferItem(FileItem from, File to);

        boolean transferAll(UnmodifiableFileListing listing) {
            File to = listing.getFile();
            List<FileItem> items = listing.getItems();
            // One failed item does not stop the loop, and output ends false if any item failed;
            // e.g. results true, false, true give false.
            boolean output = true;
            int i = 0;
            for (FileItem item : items) {
                // The index is reported before the item is moved, so it counts from 0 to size
                // minus 1.
                listener.onMoveProgress(taskId, to, item.getFile(), i++, items.size());
                File file = item.getFile().getAbsoluteFile();
                // A name already taken in the target gets a free name, as for a copy.
                File siblingDest = FileUtils.resolveTarget(context, to, item.getName());
                // Paths are listed before the move, while they still exist at the old location, so
                // they can be rescanned once they are gone.
                List<String> paths = FileUtils.listPaths(file);
                boolean result = transferItem(item, siblingDest);
                if (result) {
                    MediaScanner.scanPaths(context, paths);
                    if (siblingDest.isDirectory()) {
                        MediaScanner.scanDirectory(context, siblingDest);
                    } else {
                        MediaScanner.scanFile(context, siblingDest);
                    }
                }
                // The non-short-circuit &= keeps every earlier failure while later items still
                // run.
                output &= result;
            }
            return output;
        }

    }

    // Copies the item into the destination and then deletes the source
    private class CopyStep extends TransferBase {

        @Override
        protected boolean transferItem(FileItem from, File to) {
            CopyTask task = new CopyTask(context,
                    ProgressNotifier.getNoOpListener());
            // The source is deleted only after the copy succeeds. The copy goes to the
            // destination's parent, which is the listing directory. A source that is gone was
            // already moved by the first attempt.
            return !from.getFile().exists() || task.executeFallback(ReadOnlyListing.create(Collections.singletonList(from),
                    to.getParentFile())) &&
                    SafHelper.deleteFile(context, from.getFile());
        }
    }

    private class RenameStep extends TransferBase {

        @Override
        protected boolean transferItem(FileItem from, File to) {
            // File.renameTo returns false instead of throwing, e.g. when source and target are on
            // different filesystems. One false makes execute fail, so TaskRunner goes on to the
            // fallback.
            return from.getFile().renameTo(to);
        }
    }
}
