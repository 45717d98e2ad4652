/*
 * Unpacks every zip archive in a listing's items into the listing's directory, as a task run by
 * TaskRunner. execute first writes with plain file streams. If that returns false, executeFallback
 * repeats the whole extraction, creating directories and files through SafHelper. Both paths share
 * ExtractBase, which opens all archives up front, walks their entries in order while posting
 * progress, and closes the archives however the loop ends. prepare must run before onResult,
 * because the emptiness it records decides whether a failed output directory is deleted.
 */
package app.file.task;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import lib.files.core.model.item.FileItem;
import app.file.core.data.io.storage.SafHelper;
import app.fileops.model.MutableListing;

import com.velvatra.controlbyvoice.android.fragments.BaseFragment;
import com.velvatra.controlbyvoice.android.util.FileOperations;
import com.velvatra.controlbyvoice.android.util.Logger;
import com.velvatra.controlbyvoice.android.util.MediaScanner;
import com.velvatra.controlbyvoice.android.util.TaskNotifications;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ArchiveExtractor extends Task<MutableListing> {

    private final Context context;
    /**
     * Set by prepare; true when the target directory had no entries or could not be listed, since
     * list() returns null in that case.
     */
    private boolean targetWasEmpty;

    public ArchiveExtractor(Context context) {
        this.context = context;
    }

    @Override
    public void prepare(MutableListing target) {
        String[] names = target.getFile().list();
        targetWasEmpty = names == null || names.length == 0;
    }

    @Override
    public void onResult(boolean success, MutableListing target) {
        File file = target.getFile();
        if (!success && targetWasEmpty) {
            // Delete the failed output, unless the folder held files before the extraction
            SafHelper.deleteFile(context, file);
        }
        // Scanning and the result notification run on success and failure alike, and the parent is
        // refreshed because the target directory itself may have been deleted just above.
        MediaScanner.scanFile(context, file);
        TaskNotifications.showResult(success, taskId, file, context);

        BaseFragment.notifyChanged(context, file.getParentFile());
    }

    @Override
    public boolean hasFallback() {
        // True, so TaskRunner may check write access and retry the extraction with SafExtractor.
        return true;
    }

    @Override
    public void onAccessDenied() {

    }

    @Override
    public boolean execute(MutableListing target) {
        // A false result here lets TaskRunner retry through executeFallback, which writes through SAF.
        FileExtractor extractor = new FileExtractor();
        return extractor.extractAll(target);
    }

    @Override
    public void cleanUp() {
        // Called by TaskRunner before it asks for access, and removes the notification posted
        // under taskId.
        TaskNotifications.cancel(taskId, context);
    }

    @Override
    public boolean executeFallback(MutableListing target) {
        SafExtractor extractor = new SafExtractor();
        return extractor.extractAll(target);
    }

    private abstract class ExtractBase {

        abstract boolean isReady(File target);

        abstract OutputStream openOutput(File target) throws FileNotFoundException;

        /**
         * Returns false at the first archive that cannot be opened or the first entry that fails,
         * leaving entries already written in place. It returns true only when every entry of every
         * archive was extracted, and with no items it opens nothing and returns true.
         */
        boolean extractAll(MutableListing listing) {
            List<FileItem> items = listing.getItems();
            File file = listing.getFile();
            List<ZipFile> zipFiles;
            try {
                zipFiles = openArchives(items);
            } catch (IOException ioe) {
                Logger.log(ioe);
                return false;
            }
            // The total covers all archives, so one progress bar spans the whole job; e.g.
            // archives of 3 and 5 entries give 8, and progress runs from 0 to 7.
            int totalCount = countEntries(zipFiles);
            int progress = 0;
            try {
                for (ZipFile archive : zipFiles) {
                    for (Enumeration<? extends ZipEntry> e = archive.entries(); e.hasMoreElements(); progress++) {
                        ZipEntry entry = e.nextElement();
                        String name = FileOperations.getFileName(entry.getName());
                        String archiveName = FileOperations.getFileName(archive.getName());
                        TaskNotifications.showProgress(progress, totalCount, name,
                                archiveName, taskId,
                                context);
                        if (!extractEntry(archive, entry, file)) {
                            return false;
                        }
                    }
                }
                return true;
            } finally {
                // Runs on the early return after a failed entry too, so the archives are closed on
                // every path out of the loop.
                closeArchives(zipFiles);
            }
        }

        /**
         * All or nothing: if the third of three archives fails to open, the two already opened are
         * closed before the exception reaches extractAll.
         */
        private List<ZipFile> openArchives(List<FileItem> items) throws IOException {
            List<ZipFile> output = new ArrayList<>(items.size());
            try {
                for (FileItem item : items) {
                    output.add(new ZipFile(item.getFile()));
                }
            } catch (IOException ioe) {
                closeArchives(output);
                throw ioe;
            }
            return output;
        }

        /**
         * A close failure is only logged, so the remaining archives still get closed.
         */
        private void closeArchives(List<ZipFile> zipFiles) {
            for (ZipFile archive : zipFiles) {
                try {
                    archive.close();
                } catch (IOException ioe) {
                    Logger.log(ioe);
                }
            }
        }

        private int countEntries(List<ZipFile> zipFiles) {
            int output = 0;
            for (ZipFile file : zipFiles) {
                // ZipFile.size() counts all entries, directory entries included, which matches the
                // one progress step taken per entry.
                output += file.size();
            }
            return output;
        }

        /**
         * Returns true when the entry's data was written or its directory exists or was made, and
         * false otherwise, which ends the whole extraction.
         */
        private boolean extractEntry(ZipFile archive, ZipEntry entry, File directory) {
            // Entries whose names resolve outside the target directory are refused
            if (!isInside(directory, new File(directory, entry.getName()))) {
                return false;
            }

            if (entry.isDirectory()) {
                // Directory entries carry no data, so the directory is only ensured through the
                // subclass's isReady.
                return isReady(new File(directory, entry.getName()));
            }

            File file = new File(directory, entry.getName());
            // An entry may come before its folder's entry, or the folder may have no entry at all,
            // so a missing parent is created here.
            if (!file.getParentFile().exists()) {
                if (!isReady(file.getParentFile())) {
                    return false;
                }
            }

            try (BufferedInputStream in = new BufferedInputStream(archive.getInputStream(entry));
                 BufferedOutputStream out = new BufferedOutputStream(openOutput(file))) {
                // Copies in 1 KB chunks; a read result of 0 or -1 ends the loop.
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                // The entry's stored time is copied onto the extracted file once its data is written.
                out.flush();
                long time = entry.getTime();
                file.setLastModified(time);
                return true;
            } catch (IOException ioe) {
                Logger.log(ioe);
                return false;
            }
        }

        /**
         * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
         * separator is appended so that a base of /out does not accept /output/x. For example,
         * base /out with entry ../x gives /x, which fails both tests. Any IOException counts as
         * outside.
         */
        private boolean isInside(File directory, File file) {
            try {
                String base = directory.getCanonicalPath();
                String path = file.getCanonicalPath();
                String prefix = base.endsWith(File.separator) ? base : base + File.separator;
                return path.equals(base) || path.startsWith(prefix);
            } catch (IOException ioe) {
                Logger.log(ioe);
                return false;
            }
        }
    }

    private class FileExtractor extends ExtractBase {

        @Override
        public boolean isReady(File file) {
            // mkdirs also creates any missing ancestors; an existing directory is accepted without
            // a call.
            return file.exists() || file.mkdirs();
        }

        @Override
        public OutputStream openOutput(File target) throws FileNotFoundException {
            return new FileOutputStream(target);
        }
    }

    private class SafExtractor extends ExtractBase {
        @Override
        boolean isReady(File target) {
            // Existence is checked on the plain file path, and only a missing directory is created
            // through SafHelper, where a null result means failure.
            return target.exists() ||
                    SafHelper.createDirectory(context, target) != null;
        }

        @Override
        OutputStream openOutput(File target) throws FileNotFoundException {
            DocumentFile docFile =
                    SafHelper.createFile(context, target, "application/zip");
            // A null document is turned into FileNotFoundException, which extractEntry catches as
            // an IOException and reports as false.
            if (docFile == null) {
                throw new FileNotFoundException("Could not create new zip archive via SAF");
            }
            return SafHelper.openOutputStream(docFile, context);
        }
    }
}
