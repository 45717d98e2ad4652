/*
 * Task target for a parent directory and its file items, built through create with the list passed
 * first.
 */
package app.fileops.model;

import app.file.task.Task;
import lib.files.core.model.item.FileItem;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class UnmodifiableFileListing extends Task.Target {

    private final List<FileItem> items;

    private UnmodifiableFileListing(List<FileItem> items, File parent) {
        super(parent);
        this.items = items;
    }

    public static UnmodifiableFileListing create(List<FileItem> items, File parent) {
        return new UnmodifiableFileListing(items, parent);
    }

    public List<FileItem> getItems() {
        // Wraps the stored list in a read-only view on every call; writes through it throw, while
        // changes to the original list still show through.
        return Collections.unmodifiableList(items);
    }
}
