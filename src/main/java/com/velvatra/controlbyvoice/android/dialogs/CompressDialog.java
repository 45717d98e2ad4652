/*
 * Zips the checked items into one archive named with the typed text plus ".zip", in the first
 * item's folder; "photos" with items in /sdcard/DCIM gives /sdcard/DCIM/photos.zip.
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

import lib.files.core.model.item.FileItem;

/**
 * Asks for the archive name and zips the checked files and folders next to them.
 */
public class CompressDialog extends FileTaskDialog {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<FileItem> items = getFileItems();
        return createNameDialog(R.string.dialog_compress_title, R.string.dialog_compress, "", name -> {
            // Needs at least one item; the archive goes beside the first item even when others lie
            // elsewhere.
            File dir = items.get(0).getFile().getParentFile();
            runTask(new ZipTask(requireContext().getApplicationContext()),
                    DirectoryListing.create(new File(dir, name + ".zip"), items));
        });
    }
}
