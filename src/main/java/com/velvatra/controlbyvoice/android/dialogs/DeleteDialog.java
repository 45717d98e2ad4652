/*
 * Confirms and then deletes the checked items through DeleteTask, which runTask runs off the main
 * thread; the message says how many items go.
 */
package com.velvatra.controlbyvoice.android.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.file.task.DeleteTask;
import app.fileops.model.ArrayListing;

import com.velvatra.control.byvoice.all.R;

import java.util.ArrayList;

import lib.files.core.model.item.FileItem;

/**
 * Asks before deleting the checked files and folders.
 */
public class DeleteDialog extends FileTaskDialog {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<FileItem> items = getFileItems();
        // The count is passed twice, once to pick the plural form and once to fill in the message,
        // so three items give the form for 3 with "3" in the text.
        return createConfirmDialog(R.string.dialog_delete_title,
                getResources().getQuantityString(R.plurals.dialog_delete_items_message,
                        items.size(), items.size()),
                R.string.dialog_delete,
                () -> runTask(new DeleteTask(requireActivity()),
                        ArrayListing.create(items.get(0).getFile().getParentFile(),
                                items.toArray(new FileItem[0]))));
    }
}
