/*
 * Task target for a directory and its file items, built through create, which takes the list first
 * and the directory second.
 */
package app.fileops.model;

import app.file.task.Task;
import lib.files.core.model.item.FileItem;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class ReadOnlyListing extends Task.Target {

    private final List<FileItem> items;

    private ReadOnlyListing(List<FileItem> items, File directory) {
        super(directory);
        this.items = items;
    }

    public static ReadOnlyListing create(List<FileItem> items, File directory) {
        return new ReadOnlyListing(items, directory);
    }

    public List<FileItem> getItems() {
        // Callers get a read-only view: they cannot add or remove through it, but changes to the
        // original list still show.
        return Collections.unmodifiableList(items);
    }
}
