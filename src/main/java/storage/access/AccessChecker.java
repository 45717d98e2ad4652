/*
 * Contract for testing whether a path is writable and for asking the user for access, with the
 * answer delivered through AccessCallback.
 */
package storage.access;

import java.io.File;

public interface AccessChecker
{
    interface AccessCallback
    {
        void onAlreadyWritable();

        void onDenied();

        void onGranted();
    }

    void requestAccess(File file, AccessCallback accesscallback);

    boolean isAvailable();

    boolean hasWriteAccess(File file);
}
