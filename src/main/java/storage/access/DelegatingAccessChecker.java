/*
 * SafAccessChecker is package-private; this public class exposes it by passing every AccessChecker
 * call unchanged to one built from the given context.
 */
package storage.access;

import android.content.Context;

import java.io.File;

public class DelegatingAccessChecker
    implements AccessChecker
{

    private final AccessChecker delegate;

    public DelegatingAccessChecker(Context context)
    {
        delegate = new SafAccessChecker(context);
    }

    @Override
    public void requestAccess(File file, AccessChecker.AccessCallback accesscallback)
    {
        delegate.requestAccess(file, accesscallback);
    }

    @Override
    public boolean isAvailable()
    {
        return delegate.isAvailable();
    }

    @Override
    public boolean hasWriteAccess(File file)
    {
        return delegate.hasWriteAccess(file);
    }
}
