/*
 * Extracts a zip archive into a folder off the main thread. extractTo wraps the archive in a
 * one-item listing for ArchiveExtractor and queues it on AsyncTask's serial executor, the same one
 * the file dialogs and paste use, so it runs after the tasks queued before it.
 */
package com.velvatra.controlbyvoice.android.service;

import android.content.Context;
import android.os.AsyncTask;

import app.file.task.ArchiveExtractor;
import app.file.task.TaskRunnerFactory;
import app.fileops.model.MutableListing;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lib.files.core.model.item.FileItem;

/**
 * Starts the extraction of zip archives off the main thread.
 */
public final class ZipService {

    private ZipService() {
    }

    /**
     * Extracts every entry of the archive into dir.
     */
    public static void extractTo(Context context, FileItem archive, File dir) {
        // Uses the application context because the task outlives the caller.
        Context appContext = context.getApplicationContext();
        List<FileItem> archives = new ArrayList<>();
        archives.add(archive);
        ArchiveExtractor task = new ArchiveExtractor(appContext);
        MutableListing target = MutableListing.create(dir, archives);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> TaskRunnerFactory.create(appContext).run(task, target));
    }
}
