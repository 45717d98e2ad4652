/*
 * Runs a Task in a fixed order: prepare, execute, then an optional fallback on failure, and
 * finally onResult. When the fallback is needed but the target is not writable, the runner hands
 * control to the AccessChecker. The run then either restarts from a callback or ends in
 * onAccessDenied.
 */
package app.file.task;

import storage.access.AccessChecker;

import com.velvatra.controlbyvoice.android.ui.notify.ProgressNotifier;

public class TaskRunner {
    private final AccessChecker checker;
    private final ProgressNotifier prompter;

    TaskRunner(AccessChecker checker, ProgressNotifier prompter) {
        this.checker = checker;
        this.prompter = prompter;
    }

    /**
     * onResult gets execute's result unchanged when the fallback is not tried, e.g. for a task
     * whose hasFallback is false.
     */
    public <O extends Task<A>, A extends Task.Target> void run(O task, A target) {
        task.prepare(target);
        boolean result = task.execute(target);
        // When the plain attempt fails, fall back to the access checker
        if (!result && task.hasFallback()) {
            if (!checker.hasWriteAccess(target.getFile())) {
                // This path is the only one that calls cleanUp; a run that reaches onResult does
                // not.
                task.cleanUp();
                // Granted or already-writable access reruns the whole sequence starting at
                // prepare. A denial calls only onAccessDenied, so onResult is never reached.
                checker.requestAccess(
                        target.getFile(), new AccessChecker.
                                AccessCallback() {
                            @Override
                            public void onGranted() {
                                prompter.showAccessGranted();
                                run(task, target);
                            }

                            @Override
                            public void onAlreadyWritable() {
                                run(task, target);
                            }

                            @Override
                            public void onDenied() {
                                task.onAccessDenied();
                            }
                        }
                );
                return;
            }
            // With write access but an unavailable checker, the fallback is skipped and the failed
            // result from execute is reported.
            if (checker.isAvailable()) {
                result = task.executeFallback(target);
            }
        }
        task.onResult(result, target);
    }
}
