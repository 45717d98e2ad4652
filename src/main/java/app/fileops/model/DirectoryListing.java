/*
 * Task target holding a parent directory and a list of file items, built only through create;
 * getItems returns the stored list itself, so edits through it reach every holder.
 */
package app.fileops.model;

import app.file.task.Task;
import lib.files.core.model.item.FileItem;

import java.io.File;
import java.util.List;

public class DirectoryListing extends Task.Target {

    private final List<FileItem> items;

    private DirectoryListing(File parent, List<FileItem> items) {
        super(parent);
        this.items = items;
    }

    public static DirectoryListing create(File parent, List<FileItem> items) {
        return new DirectoryListing(parent, items);
    }

    public List<FileItem> getItems() {
        return items;
    }
}
