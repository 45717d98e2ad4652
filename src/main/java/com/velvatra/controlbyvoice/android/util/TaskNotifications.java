package com.velvatra.controlbyvoice.android.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import app.fileops.notify.NotificationProgress;

import com.velvatra.control.byvoice.all.R;
import com.velvatra.controlbyvoice.android.activities.FileManagerActivity;

import java.io.File;

/**
 * The notifications of compressing and extracting: progress while the task runs, then a result
 * that opens the folder when tapped. They post to the file operations channel that
 * FileManagerApplication creates. cancel also removes a copy or move task's notification.
 */
public final class TaskNotifications {

    private TaskNotifications() {
    }

    /**
     * Extract progress: entry name of the archive, done of total entries.
     */
    public static void showProgress(int done, int total, String entryName, String archiveName,
                                    int id, Context context) {
        String title = context.getString(R.string.notif_extracting, archiveName);
        notify(context, id, buildProgress(context, title,
                context.getString(R.string.notif_progress_item, entryName, done, total), done, total));
    }

    /**
     * Extract result; tapping it opens the target folder.
     */
    public static void showResult(boolean success, int id, File directory, Context context) {
        String title = context.getString(success ? R.string.notif_extracted : R.string.notif_extract_failed);
        notify(context, id, buildResult(context, title, directory.getAbsolutePath(), directory, id));
    }

    /**
     * Compress progress: the file being added to the archive, done of total files.
     */
    public static void notifyProgress(int done, int total, int id, File archive, File current,
                                      Context context) {
        String title = context.getString(R.string.notif_compressing, archive.getName());
        notify(context, id, buildProgress(context, title,
                context.getString(R.string.notif_progress_item, current.getName(), done, total), done, total));
    }

    /**
     * Compress result; tapping it opens the archive's folder.
     */
    public static void notifyFinished(boolean success, int id, File archive, Context context) {
        String title = context.getString(success ? R.string.notif_compressed : R.string.notif_compress_failed);
        notify(context, id, buildResult(context, title, archive.getAbsolutePath(), archive.getParentFile(), id));
    }

    /**
     * Removes the notification of the task.
     */
    public static void cancel(int id, Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }

    private static Notification buildProgress(Context context, String title, String text, int done, int total) {
        return new NotificationCompat.Builder(context, NotificationProgress.NTFCHN_ID_OPERATIONS)
                .setSmallIcon(R.drawable.ic_stat_notify_paste)
                .setContentTitle(title)
                .setContentText(text)
                .setProgress(total, done, false)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
    }

    private static Notification buildResult(Context context, String title, String text, File folder, int id) {
        Intent intent = new Intent(context, FileManagerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setData(Uri.fromFile(folder));
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(context, NotificationProgress.NTFCHN_ID_OPERATIONS)
                .setSmallIcon(R.drawable.ic_stat_notify_paste_5)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
    }

    private static void notify(Context context, int id, Notification notification) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, notification);
    }
}
