/*
 * Keeps a clipboard of file items and whether the next paste copies or moves them. Each copy or
 * move call replaces both the content and the mode. paste hands a snapshot to a copy or transfer
 * task on AsyncTask's serial executor and then empties the clipboard, so one selection is pasted
 * once.
 */
package com.velvatra.controlbyvoice.android.data;

import android.content.Context;
import android.os.AsyncTask;

import app.file.task.CopyTask;
import app.file.task.TaskRunnerFactory;
import app.file.task.TransferTask;
import app.fileops.model.ReadOnlyListing;
import app.fileops.model.UnmodifiableFileListing;
import app.fileops.notify.ProgressNotifier;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lib.files.core.model.item.FileItem;

/**
 * The clipboard of the file list: the items to copy (mode 0) or move (mode 1) on the next paste.
 */
public class AppRepository {

    public static final int MODE_COPY = 0;
    public static final int MODE_MOVE = 1;

    private final ArrayList<FileItem> items = new ArrayList<>();
    private int mode = MODE_COPY;

    public void copy(FileItem item) {
        set(Collections.singletonList(item), MODE_COPY);
    }

    public void copy(ArrayList<FileItem> items) {
        set(items, MODE_COPY);
    }

    public void move(FileItem item) {
        set(Collections.singletonList(item), MODE_MOVE);
    }

    public void move(ArrayList<FileItem> items) {
        set(items, MODE_MOVE);
    }

    /**
     * Clears before adding, so an old and a new selection never mix; the elements are copied in,
     * so later changes to the caller's list do not reach the clipboard.
     */
    private void set(List<FileItem> newItems, int newMode) {
        items.clear();
        items.addAll(newItems);
        mode = newMode;
    }

    public boolean hasItems() {
        return !items.isEmpty();
    }

    public int getMode() {
        return mode;
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Leaves the mode as it was; the next copy or move sets it again.
     */
    public void clear() {
        items.clear();
    }

    /**
     * Copies or moves the clipboard's items into dir off the main thread, then empties the
     * clipboard.
     */
    public void paste(Context context, File dir) {
        // A snapshot is needed because the task runs later on another thread, while clear() below
        // empties items at once.
        ArrayList<FileItem> pasted = new ArrayList<>(items);
        if (mode == MODE_COPY) {
            CopyTask task = new CopyTask(context, ProgressNotifier.create(context));
            ReadOnlyListing target = ReadOnlyListing.create(pasted, dir);
            AsyncTask.SERIAL_EXECUTOR.execute(() -> TaskRunnerFactory.create(context).run(task, target));
        } else {
            TransferTask task = new TransferTask(context, ProgressNotifier.create(context));
            UnmodifiableFileListing target = UnmodifiableFileListing.create(pasted, dir);
            AsyncTask.SERIAL_EXECUTOR.execute(() -> TaskRunnerFactory.create(context).run(task, target));
        }
        clear();
    }
}
