/*
 * Task target pairing a file with an array of file items; getItems returns the stored array
 * itself, so every holder sees the same elements.
 */
package app.fileops.model;

import app.file.task.Task;
import lib.files.core.model.item.FileItem;

import java.io.File;

public class ArrayListing extends Task.Target {

    private final FileItem[] items;

    private ArrayListing(File file, FileItem... items) {
        super(file);
        this.items = items;
    }

    public static ArrayListing create(File file, FileItem... items) {
        return new ArrayListing(file, items);
    }

    public FileItem[] getItems() {
        return items;
    }
}
