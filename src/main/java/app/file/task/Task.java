package app.file.task;

import java.io.File;
import java.util.UUID;

/**
 * Base for tasks run by TaskRunner. execute is the first attempt and executeFallback the fallback,
 * tried only when hasFallback is true.
 */
public abstract class Task<A extends Task.Target> {

    /**
     * A random id per task instance that keys its progress notifications.
     */
    protected final int taskId = UUID.randomUUID().hashCode();

    abstract void prepare(A target);

    abstract void onResult(boolean success, A target);

    public abstract boolean hasFallback();

    abstract void onAccessDenied();

    public abstract boolean execute(A target);

    abstract void cleanUp();

    public abstract boolean executeFallback(A target);

    public static abstract class Target {
        private final File file;

        protected Target(File file) {
            this.file = file;
        }

        protected File getFile() {
            return file;
        }
    }
}
