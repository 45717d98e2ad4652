/*
 * Renames one file: the name dialog starts with the current name, and for a non-empty answer
 * RenameTask runs off the main thread with a progress notifier.
 */
package com.velvatra.controlbyvoice.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.file.task.RenameTask;
import app.fileops.model.SiblingFile;

import com.velvatra.control.byvoice.all.R;
import com.velvatra.controlbyvoice.android.ui.notify.ProgressNotifier;

import lib.files.core.model.item.FileItem;

/**
 * Shows the file's name for editing and renames the file in its folder.
 */
public class RenameDialog extends FileTaskDialog {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FileItem item = getFileItem();
        return createNameDialog(R.string.dialog_rename_title, R.string.dialog_rename, item.getName(), name -> {
            Context context = requireContext().getApplicationContext();
            // SiblingFile pairs the old file with the new name, so the result stays in the same
            // folder.
            runTask(new RenameTask(context, new ProgressNotifier(context)),
                    SiblingFile.create(item.getFile(), name));
        });
    }
}
