/*
 * Writes the listing's items into one zip archive at the listing's file. Directories are stored
 * recursively, with entry names relative to each item's parent. execute writes through a
 * FileOutputStream, and executeFallback creates an application/zip document and writes through its
 * stream. Both feed writeArchive, which counts the files up front and passes a running count
 * through addToZip for progress notifications. onResult deletes the archive after a failure,
 * rescans it, posts the finished notification and refreshes the parent folder's views.
 */
package app.file.task;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import lib.files.core.model.item.FileItem;
import app.file.core.data.io.storage.SafHelper;
import app.fileops.model.DirectoryListing;

import com.velvatra.controlbyvoice.android.fragments.BaseFragment;
import com.velvatra.controlbyvoice.android.util.FileUtils;
import com.velvatra.controlbyvoice.android.util.Logger;
import com.velvatra.controlbyvoice.android.util.MediaScanner;
import com.velvatra.controlbyvoice.android.util.TaskNotifications;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipTask extends Task<DirectoryListing>
{

    /**
     * Kept as given, not converted to the application context.
     */
    private final Context context;

    public ZipTask(Context context)
    {
        this.context = context;
    }

    /**
     * Adds a file or directory tree and returns the running count of files added. Only regular
     * files advance the count, and empty directories do not.
     */
    private int addToZip(int progressId, ZipOutputStream zipoutputstream, File file, String s, int j, int k, File file1)
        throws IOException
    {
        String s1 = s;
        // A null prefix marks a top-level item, whose entry name is just its own name.
        if (s == null)
        {
            s1 = "";
        }
        // Progress is posted for every file and directory visited, showing the files done so far.
        TaskNotifications.notifyProgress(j, k, progressId, file1, file, context);
        if (file.isFile())
        {
            byte abyte0[] = new byte[1024];
            FileInputStream fileinputstream = new FileInputStream(file);
            ZipEntry zipentry;
            int read;
            if (s1.length() > 0)
            {
                // Example: prefix "photos" and file "a.jpg" give "photos/a.jpg". Zip entry names
                // always use '/' as the separator.
                zipentry = new ZipEntry(s1 + "/" + file.getName());
            } else
            {
                zipentry = new ZipEntry(file.getName());
            }
            // Stores the file's modification time in the entry.
            zipentry.setTime(file.lastModified());
            // The input is closed in finally, also when a read or write throws.
            try
            {
                zipoutputstream.putNextEntry(zipentry);
                do
                {
                    read = fileinputstream.read(abyte0);
                    if (read <= 0)
                    {
                        break;
                    }
                    zipoutputstream.write(abyte0, 0, read);
                } while (true);
                zipoutputstream.closeEntry();
            } finally
            {
                fileinputstream.close();
            }
            return j + 1;
        }
        // Example: top-level folder "docs" gives s2 = "docs", its child "sub" gives "docs/sub",
        // and a file inside that becomes "docs/sub/y.txt".
        String s2 = s1.length() > 0 ? s1 + "/" + file.getName() : file.getName();
        if (file.list().length == 0)
        {
            // The trailing slash marks a directory entry in the zip format, so an empty folder is
            // kept in the archive.
            zipoutputstream.putNextEntry(new ZipEntry(s2 + "/"));
            zipoutputstream.closeEntry();
            return j;
        } else
        {
            File afile[] = file.listFiles();
            for (File file2 : afile)
            {
                // Children are added depth first, and each call returns the count after its
                // subtree.
                j = addToZip(progressId, zipoutputstream, file2, s2, j, k, file1);
            }

        }
        return j;
    }

    /**
     * A null document, meaning creation failed, or a failure to open its stream gives null, which
     * the callers treat as failure without writing.
     */
    private BufferedOutputStream openSafStream(DocumentFile document)
    {
        BufferedOutputStream bufferedoutputstream = null;
        if (document != null)
        {
            try
            {
                bufferedoutputstream = new BufferedOutputStream(SafHelper.openOutputStream(document, context));
            }
            catch (NullPointerException | FileNotFoundException exception)
            {
                Logger.log(exception);
                return null;
            }
        }
        return bufferedoutputstream;
    }

    /**
     * Returns null when the file cannot be opened for writing, for example when a parent folder is
     * missing or write permission is lacking.
     */
    private BufferedOutputStream openFileStream(File file)
    {
        BufferedOutputStream bufferedoutputstream;
        try
        {
            bufferedoutputstream = new BufferedOutputStream(new FileOutputStream(file));
        }
        catch (FileNotFoundException filenotfoundexception)
        {
            Logger.log(filenotfoundexception);
            return null;
        }
        return bufferedoutputstream;
    }

    private boolean writeArchive(BufferedOutputStream bufferedoutputstream, List<FileItem> list, File file)
    {
        // Closing the ZipOutputStream writes the archive's closing records and closes the stream
        // passed in. Any IOException, from any entry or from the close, fails the whole archive.
        int k = FileUtils.countFiles(list);
        try (ZipOutputStream zipoutputstream = new ZipOutputStream(new BufferedOutputStream(bufferedoutputstream)))
        {
            int i = 0;
            for (FileItem fileitem : list)
            {
                i = addToZip(taskId, zipoutputstream, fileitem.getFile(), null, i, k, file);
            }
        }
        catch (IOException ioexception)
        {
            Logger.log(ioexception);
            return false;
        }
        return true;
    }

    @Override
    public void prepare(DirectoryListing directorylisting)
    {
    }

    @Override
    public void onResult(boolean flag, DirectoryListing directorylisting)
    {
        File file = directorylisting.getFile();
        if (!flag)
        {
            // After a failure the partial archive is removed; the scan below runs either way, so
            // the media index reflects whether the file is there.
            SafHelper.deleteFile(context, file);
        }
        MediaScanner.scanFile(context, file);
        TaskNotifications.notifyFinished(flag, taskId, file, context);
        BaseFragment.notifyChanged(context, file.getParentFile());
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
    public boolean execute(DirectoryListing directorylisting)
    {
        File file = directorylisting.getFile();
        BufferedOutputStream bufferedoutputstream = openFileStream(file);
        // Short-circuits to false when the stream could not be opened, so nothing is written.
        return bufferedoutputstream != null && writeArchive(bufferedoutputstream, directorylisting.getItems(), file);
    }

    @Override
    public void cleanUp()
    {
        TaskNotifications.cancel(taskId, context);
    }

    @Override
    public boolean executeFallback(DirectoryListing directorylisting)
    {
        File file = directorylisting.getFile();
        BufferedOutputStream bufferedoutputstream = openSafStream(SafHelper.createFile(context, file, "application/zip"));
        return bufferedoutputstream != null && writeArchive(bufferedoutputstream, directorylisting.getItems(), file);
    }
}
