/*
 * Hands out ProgressListener implementations: create returns a notification-backed listener for
 * the given context, while getNoOpListener returns one shared listener whose every callback does
 * nothing, for use where no notifications are wanted.
 */
package app.fileops.notify;

import android.content.Context;

import java.io.File;

public abstract class ProgressNotifier {

    /**
     * Holds no state, so a single instance is shared by all callers.
     */
    private static final ProgressListener NO_OP =  new ProgressListener() {

        @Override
        public void createChannels() {
            //do nothing
        }

        @Override
        public void onCopyProgress(int hash, File source, File target, int progress, int max) {
            //do nothing
        }

        @Override
        public void onCopyFailed(int hash, File source) {
            //do nothing
        }

        @Override
        public void onCopyComplete(int hash, File target) {
            //do nothing
        }

        @Override
        public void onMoveProgress(int hash, File source, File target, int progress, int max) {
            //do nothing
        }

        @Override
        public void onMoveFailed(int hash, File source) {
            //do nothing
        }

        @Override
        public void onMoveComplete(int hash, File target) {
            //do nothing
        }
    };

    public static ProgressListener getNoOpListener() {
        return NO_OP;
    }

    /**
     * Each call builds a new NotificationProgress with its own timing map; createChannels still
     * has to be called on the result.
     */
    public static ProgressListener create(Context context) {
        return new NotificationProgress(context);
    }
}
