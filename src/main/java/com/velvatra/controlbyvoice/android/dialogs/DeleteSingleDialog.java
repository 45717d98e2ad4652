/*
 * Confirms by name, then deletes one file or folder through DeleteTask off the main thread.
 */
package com.velvatra.controlbyvoice.android.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.file.task.DeleteTask;
import app.fileops.model.ArrayListing;

import com.velvatra.control.byvoice.all.R;

import lib.files.core.model.item.FileItem;

/**
 * Asks before deleting one file or folder.
 */
public class DeleteSingleDialog extends FileTaskDialog {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FileItem item = getFileItem();
        // The listing holds the item's parent folder and just this item; the task gets the
        // activity rather than the application context.
        return createConfirmDialog(R.string.dialog_delete_title,
                getString(R.string.dialog_delete_message, item.getName()), R.string.dialog_delete,
                () -> runTask(new DeleteTask(requireActivity()),
                        ArrayListing.create(item.getFile().getParentFile(), item)));
    }
}
