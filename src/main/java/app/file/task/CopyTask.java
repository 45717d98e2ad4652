/*
 * Copies the listing's items into the listing's folder, recursing into directories, and reports
 * per-file progress and the outcome to a ProgressListener. execute and executeFallback run the
 * same recursive walk in CopyStrategy. They differ only in how a folder is made and how an output
 * stream is opened: plain java.io in the first, SafHelper document calls in the second. The walk
 * passes a running count of copied files through every call. The task succeeds only when that
 * count equals the total from FileUtils.countFiles. cleanUp cancels the task's progress
 * notification.
 */
package app.file.task;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import lib.files.core.model.item.FileItem;
import app.file.core.data.io.storage.SafHelper;
import app.fileops.model.ReadOnlyListing;
import app.fileops.notify.ProgressListener;

import com.velvatra.controlbyvoice.android.fragments.BaseFragment;
import com.velvatra.controlbyvoice.android.util.FileUtils;
import com.velvatra.controlbyvoice.android.util.Logger;
import com.velvatra.controlbyvoice.android.util.MediaScanner;
import com.velvatra.controlbyvoice.android.util.TaskNotifications;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class CopyTask extends Task<ReadOnlyListing>
{

    private final Context context;
    private final ProgressListener copyListener;

    public CopyTask(Context context, ProgressListener progresslistener)
    {
        // Keeps the application context, which lives as long as the process, rather than the
        // caller's context.
        this.context = context.getApplicationContext();
        copyListener = progresslistener;
    }

    @Override
    public void prepare(ReadOnlyListing readonlylisting)
    {
    }

    @Override
    public void onResult(boolean flag, ReadOnlyListing readonlylisting)
    {
        // On success the listener is told and views of the destination folder are refreshed; on
        // failure only the listener hears of it.
        if (flag)
        {
            copyListener.onCopyComplete(taskId, readonlylisting.getFile());
            BaseFragment.notifyChanged(context, readonlylisting.getFile());
            return;
        } else
        {
            copyListener.onCopyFailed(taskId, readonlylisting.getFile());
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
    public boolean execute(ReadOnlyListing readonlylisting)
    {
        // A new strategy is built per run; counts live in parameters, not in the strategy.
        return (new FileCopyStrategy(context, copyListener, taskId)).copyItems(readonlylisting);
    }

    @Override
    public void cleanUp()
    {
        TaskNotifications.cancel(taskId, context);
    }

    @Override
    public boolean executeFallback(ReadOnlyListing readonlylisting)
    {
        // Same walk as execute, but folders and files are created through SafHelper.
        return (new SafCopyStrategy(context, copyListener, taskId)).copyItems(readonlylisting);
    }

    /**
     * mkdir creates only the last path element, which works here because copyDirectory makes each
     * target folder before recursing into it. FileOutputStream creates or truncates the target.
     */
    private class FileCopyStrategy extends CopyStrategy
    {

        @Override
        protected boolean createEntry(File file)
        {
            return file.mkdir();
        }

        @Override
        protected OutputStream openOutput(File file)
            throws FileNotFoundException
        {
            return new FileOutputStream(file);
        }

        FileCopyStrategy(Context context, ProgressListener progresslistener, int i)
        {
            super(context, progresslistener, i);
        }
    }

    private class SafCopyStrategy extends CopyStrategy
    {

        /**
         * The context handed to the base class, kept here for the SafHelper calls.
         */
        private final Context context;

        @Override
        protected boolean createEntry(File file)
        {
            return SafHelper.createDirectory(context, file) != null;
        }

        @Override
        protected OutputStream openOutput(File file)
            throws FileNotFoundException
        {
            boolean flag;
            DocumentFile document;
            try
            {
                // createNewFile returns false both when the file already exists and when it cannot
                // be made, so an existing target also goes down the document path below.
                flag = file.createNewFile();
            }
            catch (IOException ioexception)
            {
                Logger.log(ioexception);
                flag = false;
            }
            if (flag)
            {
                return new FileOutputStream(file);
            }
            document = SafHelper.createFile(context, file, "*/*");
            if (document == null)
            {
                // FileNotFoundException is an IOException, so copyFile's catch counts this file as
                // not copied.
                throw new FileNotFoundException();
            } else
            {
                return SafHelper.openOutputStream(document, context);
            }
        }

        SafCopyStrategy(Context context1, ProgressListener progresslistener, int i)
        {
            super(context1, progresslistener, i);
            context = context1;
        }
    }

    /**
     * Holds the walk. Subclasses supply only folder creation and output opening. In each walk
     * method the first int is the count of files copied so far and the second is the total, and
     * each call returns the updated count.
     */
    private abstract class CopyStrategy
    {

        private final Context context;
        private final ProgressListener progressListener;
        /**
         * The task's id, which keys its progress notifications.
         */
        private final int progressId;

        private int copyDirectory(int i, int j, File file, File file1)
        {
            // The result of createEntry is ignored; if the folder could not be made, the file
            // copies below fail and leave the count short. An empty source directory adds nothing
            // to the count.
            if (!file1.exists())
            {
                createEntry(file1);
            }
            for (String s : file.list())
            {
                // Example: a folder with two files entered with i = 3 returns 5 when both copy,
                // and 4 when one fails.
                i = copyEntry(i, j, new File(file, s), new File(file1, s));
            }

            return i;
        }

        private int copyFile(int i, int j, File file, File file1)
        {
            // Progress is reported before the copy, with the files done so far, so the first file
            // shows 0 of the total.
            progressListener.onCopyProgress(progressId, file1.getParentFile(), file, i, j);
            try (FileInputStream fileinputstream = new FileInputStream(file))
            {
                try (OutputStream outputstream = openOutput(file1))
                {
                    // The copy uses a 32 KiB buffer. read returns -1 at end of stream, which ends
                    // the loop; an empty file still gets an empty output and counts as copied.
                    byte abyte0[] = new byte[32768];
                    int k;
                    while ((k = fileinputstream.read(abyte0)) > 0)
                    {
                        outputstream.write(abyte0, 0, k);
                    }
                }
            }
            catch (IOException ioexception)
            {
                Logger.log(ioexception);
                // On failure the count is not advanced, so the final comparison in copyItems fails
                // while the walk goes on with the remaining files.
                return i;
            }
            return i + 1;
        }

        private int copyEntry(int i, int j, File file, File file1)
        {
            // A missing source is not a directory, so it goes to copyFile, where opening the input
            // throws and it counts as failed.
            if (file.isDirectory())
            {
                return copyDirectory(i, j, file, file1);
            } else
            {
                return copyFile(i, j, file, file1);
            }
        }

        protected abstract boolean createEntry(File file);

        protected abstract OutputStream openOutput(File file)
            throws FileNotFoundException;

        /**
         * Example: 3 files in total with one failing gives j = 2, so the result is false. An item
         * whose target resolves to null is skipped, and its files never reach j. Every resolved
         * target is media-scanned, whether its copy succeeded or not: the whole tree for a
         * directory, the single file otherwise.
         */
        boolean copyItems(ReadOnlyListing readonlylisting)
        {
            List<FileItem> list = readonlylisting.getItems();
            File file = readonlylisting.getFile();
            int l = FileUtils.countFiles(list);
            int j = 0;
            for (FileItem fileitem : list)
            {
                File file1 = FileUtils.resolveTarget(context, file, fileitem.getName());
                if (file1 != null)
                {
                    j = copyEntry(j, l, fileitem.getFile(), file1);
                    if (fileitem.getFile().isDirectory())
                    {
                        MediaScanner.scanDirectory(context, file1);
                    } else
                    {
                        MediaScanner.scanFile(context, file1);
                    }
                }
            }
            return j == l;
        }

        CopyStrategy(Context context1, ProgressListener progresslistener, int i)
        {
            context = context1;
            progressListener = progresslistener;
            progressId = i;
        }
    }

}
