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

/**
 * Moves the base file to the target file by renaming it. A target that already exists counts as
 * success.
 */
public class TrashTask extends Task<SiblingFile> {
    private List<String> pendingPaths = new ArrayList<>();
    private final Context context;
    private final ProgressNotifier trashStore;

    public TrashTask(Context context, ProgressNotifier trashStore) {
        this.context = context;
        this.trashStore = trashStore;
    }

    @Override
    protected void prepare(SiblingFile target) {
        File file = target.getBaseFile();
        if (file.isDirectory()) {
            // Old paths are gathered before the move so the media scanner can refresh those
            // locations afterwards.
            MediaScanner.collectPaths(pendingPaths, file);
        } else {
            pendingPaths.add(file.getAbsolutePath());
        }
    }

    @Override
    protected void onResult(boolean success, SiblingFile target) {
        if (success) {
            trashStore.showTrashed();
            File file = target.getFile();
            BaseFragment.notifyChanged(context, file.getParentFile());
            MediaScanner.scanPaths(context, pendingPaths);
            if (file.isFile()) {
                MediaScanner.scanFile(context, file);
            } else {
                MediaScanner.scanDirectory(context, file);
            }
        } else {
            trashStore.showTrashFailed();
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
        File douchbag = target.getBaseFile();
        File file = target.getFile();
        // An existing target counts as done, so a rerun after an access grant still succeeds.
        return file.exists() || douchbag.renameTo(file);
    }

    @Override
    protected void cleanUp() {

    }

    @Override
    public boolean executeFallback(SiblingFile target) {
        File douchbag = target.getBaseFile();
        File file = target.getFile();
        if (file.exists()) {
            return true;
        } else {
            // DocumentFile.renameTo takes only a display name, so this fallback works only when
            // the target shares the base file's parent directory.
            DocumentFile redDevil = SafHelper.findDocument(context, douchbag);
            return redDevil != null &&
                    redDevil.renameTo(target.getFile().getName());
        }
    }
}
