package com.velvatra.controlbyvoice.android.ui;

import java.io.File;

/**
 * Holds the current directory of a file list and moves it on.
 */
public interface FileBrowser {

    interface DirectoryListener {
        /**
         * Called for each change, with the folder or the file that was chosen.
         */
        void onDirectoryChanged(File newDir);
    }

    void setEnabled(boolean enabled);

    File getCurrentDirectory();

    /**
     * Sets the start directory without calling the listener.
     */
    void setInitialDirectory(String path);

    void changeDirectory(String path);

    void changeDirectory(File file);

    /**
     * forceUpdate rebuilds the bar even when the directory is the one already shown.
     */
    void changeDirectory(File file, boolean forceUpdate);

    void setOnDirectoryChangedListener(DirectoryListener listener);

    void enableManualInput();

    /**
     * 0 while the path shows as segments, 1 while it is typed in by hand.
     */
    int getMode();

    boolean canGoUp();

    File getParentDirectory();

    boolean goUp();
}
