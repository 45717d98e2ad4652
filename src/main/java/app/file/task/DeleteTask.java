/*
 * Deletes the listing's items recursively. An indeterminate, non-cancellable dialog stays on
 * screen while it runs, and a notifier message follows the result. All dialog work goes through
 * runOnMainThread. Posted runnables run in order on the main looper, so the dialog created by the
 * constructor's post exists before later posted calls use it. Each item's paths are listed before
 * it is deleted, so the media scanner can be told what went away.
 */
package app.file.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.documentfile.provider.DocumentFile;

import lib.files.core.model.item.FileItem;
import app.file.core.data.io.storage.SafHelper;
import app.fileops.model.ArrayListing;

import com.velvatra.control.byvoice.all.R;
import com.velvatra.controlbyvoice.android.fragments.BaseFragment;
import com.velvatra.controlbyvoice.android.util.FileUtils;
import com.velvatra.controlbyvoice.android.util.MediaScanner;
import com.velvatra.controlbyvoice.android.ui.notify.ProgressNotifier;

import java.io.File;
import java.util.List;

public class DeleteTask extends Task<ArrayListing>
{

    private final Context context;
    /**
     * Bound to the main looper of the context given to the constructor.
     */
    private final Handler mainHandler;
    private final ProgressNotifier notifier;
    private ProgressDialog progressDialog;

    public DeleteTask(Context context1)
    {
        mainHandler = new Handler(context1.getMainLooper());
        notifier = new ProgressNotifier(context1);
        context = context1.getApplicationContext();
        // The dialog is built from the caller's context, not from the application context kept in
        // the field.
        runOnMainThread(() -> progressDialog = new ProgressDialog(context1));
    }

    /**
     * Runs the code inline when already on the main looper. Otherwise it posts the code and
     * returns at once, without waiting for it to run.
     */
    private void runOnMainThread(Runnable runnable)
    {
        if (Looper.myLooper() != context.getMainLooper())
        {
            mainHandler.post(runnable);
            return;
        } else
        {
            runnable.run();
            return;
        }
    }

    @Override
    public void prepare(ArrayListing arraylisting)
    {
        // The dialog cannot be dismissed by the user, and it is indeterminate because the delete
        // reports no progress.
        runOnMainThread(() -> {
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(context.getString(R.string.deleting));
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        });
    }

    @Override
    public boolean hasFallback()
    {
        return true;
    }

    @Override
    public void onAccessDenied()
    {
        // A denied access request ends the task, so its indeterminate dialog goes too.
        runOnMainThread(()-> progressDialog.dismiss());
    }

    @Override
    public void onResult(boolean flag, ArrayListing arraylisting)
    {
        // Only a successful delete refreshes the folder's views; the dialog is dismissed in both
        // cases.
        runOnMainThread(() -> {
            if (flag)
            {
                notifier.showDeleted();
                BaseFragment.notifyChanged(context, arraylisting.getFile());
            } else
            {
                notifier.showDeleteFailed();
            }
            progressDialog.dismiss();
        });
    }

    @Override
    public boolean execute(ArrayListing arraylisting)
    {
        // The loop keeps going after a failed item, and the result is the AND over all items.
        // Example: with three items where the second fails, the first and third are still deleted
        // and scanned, and false is returned.
        FileItem afileitem[] = arraylisting.getItems();
        boolean flag = true;
        for (FileItem fileitem : afileitem)
        {
            File file = fileitem.getFile();
            // The paths are collected before deletion, because the tree cannot be listed once it
            // is gone.
            List<String> list = FileUtils.listPaths(file);
            boolean flag1 = FileUtils.deleteRecursive(file);
            flag &= flag1;
            if (flag1)
            {
                MediaScanner.scanPaths(context, list);
            }
        }
        return flag;
    }

    @Override
    public void cleanUp()
    {
        // Called through runOnMainThread like every other dialog call.
        runOnMainThread(() -> progressDialog.cancel());
    }

    @Override
    public boolean executeFallback(ArrayListing arraylisting)
    {
        FileItem afileitem[] = arraylisting.getItems();
        boolean flag = true;
        for (FileItem fileitem : afileitem)
        {
            DocumentFile document = SafHelper.findDocument(context, fileitem.getFile());
            // As in execute, the paths are listed before the document is deleted.
            List<String> list = FileUtils.listPaths(fileitem.getFile());
            boolean flag1;
            // An item the first attempt already deleted counts as deleted; otherwise no document
            // found counts as a failure for this item.
            if (!fileitem.getFile().exists() || document != null && document.delete())
            {
                flag1 = true;
            } else
            {
                flag1 = false;
            }
            flag &= flag1;
            if (flag1)
            {
                MediaScanner.scanPaths(context, list);
            }
        }
        return flag;
    }
}
