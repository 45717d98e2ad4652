/*
 * Creates the folder given by the FileRoot, including missing parents, and shows a notifier
 * message for the outcome. On both paths an existing folder counts as success: execute uses mkdirs
 * directly, and executeFallback asks SafHelper to create the folder as a document.
 */
package app.file.task;

import android.content.Context;

import app.file.core.data.io.storage.SafHelper;
import app.fileops.model.FileRoot;

import com.velvatra.controlbyvoice.android.fragments.BaseFragment;
import com.velvatra.controlbyvoice.android.ui.notify.ProgressNotifier;

import java.io.File;

public class MkdirTask extends Task<FileRoot>
{

    private final Context context;
    private final ProgressNotifier notifier;

    public MkdirTask(Context context1)
    {
        context = context1;
        notifier = new ProgressNotifier(context1);
    }

    @Override
    public void prepare(FileRoot fileroot)
    {
    }

    @Override
    public void onResult(boolean flag, FileRoot fileroot)
    {
        if (flag)
        {
            notifier.showFolderCreated();
            // A nested name makes folders below the list's folder too: every folder above reloads.
            for (File dir = fileroot.getFile().getParentFile(); dir != null; dir = dir.getParentFile())
                BaseFragment.notifyChanged(context, dir);
            return;
        } else
        {
            notifier.showCreateFolderFailed();
            return;
        }
    }

    @Override
    public boolean hasFallback()
    {
        return true;
    }

    @Override
    public void onAccessDenied()
    {
    }

    @Override
    public boolean execute(FileRoot fileroot)
    {
        File file = fileroot.getFile();
        // exists() is checked first because mkdirs returns false when the folder is already there.
        // Any existing entry with that name, even a plain file, counts as success.
        return file.exists() || file.mkdirs();
    }

    @Override
    public void cleanUp()
    {
    }

    @Override
    public boolean executeFallback(FileRoot fileroot)
    {
        File file = fileroot.getFile();
        return file.exists() || SafHelper.createDirectory(context, file) != null;
    }
}
