/*
 * Builds a TaskRunner with a DelegatingAccessChecker and a ProgressNotifier made from the given
 * Context, giving callers outside the package a way past the package-private constructor.
 */
package app.file.task;

import android.content.Context;

import storage.access.DelegatingAccessChecker;

import com.velvatra.controlbyvoice.android.ui.notify.ProgressNotifier;

public abstract class TaskRunnerFactory {

    public static TaskRunner create(Context context) {
        return new TaskRunner(new DelegatingAccessChecker(context),
                new ProgressNotifier(context));
    }
}
