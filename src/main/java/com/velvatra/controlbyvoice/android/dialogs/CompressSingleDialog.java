/*
 * Zips one file or folder into an archive beside it, named with the typed text plus ".zip"; the
 * name dialog calls back only for non-empty text.
 */
package com.velvatra.controlbyvoice.android.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.file.task.ZipTask;
import app.fileops.model.DirectoryListing;

import com.velvatra.control.byvoice.all.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lib.files.core.model.item.FileItem;

/**
 * Asks for the archive name and zips one file or folder next to it.
 */
public class CompressSingleDialog extends FileTaskDialog {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FileItem item = getFileItem();
        return createNameDialog(R.string.dialog_compress_title, R.string.dialog_compress, "", name -> {
            // DirectoryListing.create takes a list of items, so the single item is wrapped in one.
            List<FileItem> items = new ArrayList<>();
            items.add(item);
            // For example, report.pdf in /sdcard/Docs with the name "r" gives /sdcard/Docs/r.zip.
            File dir = item.getFile().getParentFile();
            runTask(new ZipTask(requireContext().getApplicationContext()),
                    DirectoryListing.create(new File(dir, name + ".zip"), items));
        });
    }
}
