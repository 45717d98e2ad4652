package com.velvatra.controlbyvoice.android.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.file.task.Task;
import app.file.task.TaskRunnerFactory;

import com.velvatra.control.byvoice.all.R;

import java.util.ArrayList;

import lib.files.core.model.item.FileItem;

/**
 * What the file dialogs share: their arguments, the name and confirm dialogs, and running the
 * chosen task off the main thread.
 */
abstract class FileTaskDialog extends DialogFragment {

    static final String EXTRA_FILE = "org.openintents.extra.DIALOG_FILE";

    interface NameListener {
        void onName(String name);
    }

    FileItem getFileItem() {
        return requireArguments().getParcelable(EXTRA_FILE);
    }

    ArrayList<FileItem> getFileItems() {
        return requireArguments().getParcelableArrayList(EXTRA_FILE);
    }

    /**
     * A dialog with one text field, filled with name. The listener gets the text only when it is
     * not empty.
     */
    AlertDialog createNameDialog(int titleId, int buttonId, String name, NameListener listener) {
        final EditText input = new EditText(requireContext());
        input.setSingleLine();
        input.setHint(R.string.dialog_name_hint);
        input.setText(name);
        return new AlertDialog.Builder(requireContext())
                .setTitle(titleId)
                .setView(input)
                .setPositiveButton(buttonId, (dialog, which) -> {
                    String text = input.getText().toString();
                    if (!text.isEmpty()) {
                        listener.onName(text);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
    }

    AlertDialog createConfirmDialog(int titleId, String message, int buttonId, Runnable onConfirm) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(titleId)
                .setMessage(message)
                .setPositiveButton(buttonId, (dialog, which) -> onConfirm.run())
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
    }

    /**
     * The runner gets the application context, since the task outlives this dialog.
     */
    <T extends Task.Target> void runTask(Task<T> task, T target) {
        Context context = requireContext().getApplicationContext();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> TaskRunnerFactory.create(context).run(task, target));
    }
}
