/*
 * Decides whether a path is writable and asks the user for access through SafPromptActivity. A
 * path counts as writable when a persisted write grant's tree contains its document. It also
 * counts as writable when a probe file can be created in the path's nearest existing ancestor,
 * either directly or as a document. requestAccess registers a one-shot local broadcast receiver
 * before starting the prompt, and the prompt's result broadcast decides which callback runs.
 */
package storage.access;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriPermission;

import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.file.core.data.io.storage.SafHelper;

import com.velvatra.controlbyvoice.android.activities.SafPromptActivity;
import com.velvatra.controlbyvoice.android.util.FileUtils;

import java.io.File;
import java.util.Locale;

class SafAccessChecker
    implements AccessChecker
{

    private final Context appContext;

    SafAccessChecker(Context context)
    {
        // The application context is kept because it is also used to start the prompt activity
        // outside any activity.
        appContext = context.getApplicationContext();
    }

    private boolean checkParentWritable(File file)
    {
        // Walks up to the nearest existing ancestor; reaching a root with no parent gives false.
        // Example: for /a/b/c.txt with /a/b missing and /a present, the probe goes into /a.
        File file2 = file.getParentFile();
        if (file2 == null)
        {
            return false;
        }
        if (!file2.exists())
        {
            return checkParentWritable(file2);
        }
        // Probe write access with a temporary file that is removed afterwards
        File file1 = findProbeFile(file2);
        // Plain creation is tried first. Only when it fails is a document created, and then the
        // document must be writable and the file must also be visible through its path.
        boolean flag = FileUtils.tryCreateFile(file1);
        if (!flag)
        {
            DocumentFile document = SafHelper.createFile(appContext, file1, "image/png");
            if (document != null)
            {
                flag = document.canWrite() && file1.exists();
            }
        }
        // The probe is deleted whichever way it was created, or attempted.
        SafHelper.deleteFile(appContext, file1);
        return flag;
    }

    /**
     * Returns the first unused name, so an existing file is never touched. Example: if
     * WriteAccessCheck0 and WriteAccessCheck1 exist, WriteAccessCheck2 is returned.
     */
    private File findProbeFile(File file)
    {
        int i = 0;
        do
        {
            // Locale.ROOT keeps the number in ASCII digits whatever the device locale is.
            File file1 = new File(file, String.format(Locale.ROOT, "WriteAccessCheck%d", i));
            if (!file1.exists())
            {
                return file1;
            }
            i++;
        } while (true);
    }

    private boolean hasPersistedUriAccess(File file)
    {
        for (UriPermission uripermission : appContext.getContentResolver().getPersistedUriPermissions())
        {
            boolean flag = SafHelper.isWithinTree(SafHelper.findDocument(appContext, file), DocumentFile.fromTreeUri(appContext, uripermission.getUri()));
            // A grant whose tree contains the path counts only if it allows writing; a read-only
            // grant is passed over.
            if (uripermission.isWritePermission() && flag)
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void requestAccess(final File file, final AccessCallback callback)
    {
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(appContext);
        // The receiver is registered before the prompt starts, so the result broadcast has a
        // listener waiting.
        manager.registerReceiver(new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent)
                {
                    // Unregistering first makes the receiver handle a single result.
                    manager.unregisterReceiver(this);
                    // A grant the prompt reports wins; otherwise actual access is checked, so a
                    // path that became writable is not denied. A missing extra counts as no grant.
                    if (intent.getBooleanExtra(SafPromptActivity.EXTRA_GRANTED, false))
                    {
                        callback.onGranted();
                    } else
                    if (SafAccessChecker.this.hasWriteAccess(file))
                    {
                        callback.onAlreadyWritable();
                    } else
                    {
                        callback.onDenied();
                    }
                }
            }, new IntentFilter(SafPromptActivity.ACTION_RESULT));
        Intent intent = new Intent(appContext, SafPromptActivity.class);
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    @Override
    public boolean isAvailable()
    {
        return true;
    }

    @Override
    public boolean hasWriteAccess(File file)
    {
        // The persisted grants are checked first; the probe, which creates and deletes a file,
        // runs only when no grant covers the path.
        return hasPersistedUriAccess(file) || checkParentWritable(file);
    }
}
