/*
 * Turns each file-task outcome into a short toast of a fixed string resource. A call made on the
 * main thread shows the toast at once; a call from any other thread posts it through a handler
 * bound to the main looper.
 */
package com.velvatra.controlbyvoice.android.ui.notify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.velvatra.control.byvoice.all.R;

/**
 * Short toasts about the file tasks. Each toast is shown on the main thread, whichever thread
 * calls.
 */
public class ProgressNotifier {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ProgressNotifier(Context context) {
        // Keeping only the application context means a toast posted to run later holds on to no
        // activity.
        this.context = context.getApplicationContext();
    }

    public void showAccessGranted() {
        show(R.string.toast_access_granted);
    }

    public void showRenamed() {
        show(R.string.toast_renamed);
    }

    public void showRenameFailed() {
        show(R.string.toast_rename_failed);
    }

    public void showFolderCreated() {
        show(R.string.toast_folder_created);
    }

    public void showCreateFolderFailed() {
        show(R.string.toast_create_folder_failed);
    }

    public void showDeleted() {
        show(R.string.toast_deleted);
    }

    public void showDeleteFailed() {
        show(R.string.toast_delete_failed);
    }

    private void show(int message) {
        Runnable toast = () -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        // Toast needs a looper thread to show, which is why calls from other threads are posted
        // instead of run.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            mainHandler.post(toast);
        }
    }
}
