/*
 * Callbacks for copy and move operations, where the int hash ties together the progress, failed
 * and complete calls of one operation; createChannels prepares the output beforehand.
 */
package app.fileops.notify;

import java.io.File;

public interface ProgressListener {

    void createChannels();

    void onCopyProgress(int hash, File source, File target, int progress, int max);

    void onCopyFailed(int hash, File source);

    void onCopyComplete(int hash, File target);

    void onMoveProgress(int hash, File source, File target, int progress, int max);

    void onMoveFailed(int hash, File source);

    void onMoveComplete(int hash, File target);
}
