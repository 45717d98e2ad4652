/*
 * Renames a file or folder to a sibling name as a TaskRunner task. It tries File.renameTo first
 * and then a document rename through SAF. prepare records the old absolute paths, collecting a
 * folder's contents through MediaScanner. After a successful rename, onResult rescans both the old
 * paths and the new location.
 */
package app.file.task;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import app.file.core.data.io.storage.SafHelper;
import app.fileops.model.SiblingFile;

import com.velvatra.controlbyvoice.android.fragments.BaseFragment;
import com.velvatra.controlbyvoice.android.ui.notify.ProgressNotifier;
import com.velvatra.controlbyvoice.android.util.MediaScanner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RenameTask extends Task<SiblingFile> {
    /**
     * Old absolute paths gathered by prepare and read by onResult for rescanning.
     */
    private List<String> pendingPaths = new ArrayList<>();
    private final Context context;
    private final ProgressNotifier notifier;

    public RenameTask(Context context, ProgressNotifier notifier) {
        this.context = context;
        this.notifier = notifier;
    }

    @Override
    protected void prepare(SiblingFile target) {
        File file = target.getBaseFile();
        if (file.isDirectory()) {
            MediaScanner.collectPaths(pendingPaths, file);
        } else {
            pendingPaths.add(file.getAbsolutePath());
        }
    }

    @Override
    protected void onResult(boolean success, SiblingFile target) {
        if (success) {
            notifier.showRenamed();
            File file = target.getFile();
            BaseFragment.notifyChanged(context, file.getParentFile());
            MediaScanner.scanPaths(context, pendingPaths);
            // The renamed item is scanned as a file or walked as a folder, depending on what now
            // exists at the new path.
            if (file.isFile()) {
                MediaScanner.scanFile(context, file);
            } else {
                MediaScanner.scanDirectory(context, file);
            }
        } else {
            notifier.showRenameFailed();
        }
    }

    @Override
    public boolean hasFallback() {
        return true;
    }

    @Override
    protected void onAccessDenied() {

    }

    @Override
    public boolean execute(SiblingFile target) {
        File source = target.getBaseFile();
        File file = target.getFile();
        // A destination that already exists is reported as success, and renameTo is not called.
        return file.exists() || source.renameTo(file);
    }

    @Override
    protected void cleanUp() {

    }

    @Override
    public boolean executeFallback(SiblingFile target) {
        File source = target.getBaseFile();
        File file = target.getFile();
        if (file.exists()) {
            return true;
        } else {
            // SafHelper finds the source as a DocumentFile. Only the new name is passed, since the
            // item stays in its folder, and a null document or a failed rename gives false.
            DocumentFile document = SafHelper.findDocument(context, source);
            return document != null &&
                    document.renameTo(target.getFile().getName());
        }
    }
}
