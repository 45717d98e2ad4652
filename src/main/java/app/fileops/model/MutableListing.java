/*
 * Task target for a directory plus its file items; getItems returns the very list passed to
 * create, so changes made through it alter the stored listing.
 */
package app.fileops.model;

import app.file.task.Task;
import lib.files.core.model.item.FileItem;

import java.io.File;
import java.util.List;

public class MutableListing extends Task.Target {

    private final List<FileItem> items;

    private MutableListing(File directory, List<FileItem> items) {
        super(directory);
        this.items = items;
    }

    public static MutableListing create(File directory, List<FileItem> items) {
        return new MutableListing(directory, items);
    }

    public List<FileItem> getItems() {
        return items;
    }
}
