/*
 * Shows copy and move progress as Android notifications, one per operation, keyed by the int hash
 * the caller passes. Progress callbacks post an ongoing, high-priority notification with a
 * progress bar; failure and completion replace it with a dismissable notice whose tap opens
 * FileManagerActivity on the file. Each show records in lastUpdates when a hash was first posted,
 * and completion uses that time to cancel, rather than replace, a notification that was up for
 * under 500 ms. Both builders use the NTFCHN_ID_OPERATIONS channel, so on Android O and later
 * createChannels has to run before anything can appear.
 */
package app.fileops.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.SparseLongArray;

import androidx.core.app.NotificationCompat;

import com.velvatra.control.byvoice.all.R;
import com.velvatra.controlbyvoice.android.activities.FileManagerActivity;

import java.io.File;

public class NotificationProgress implements ProgressListener {

    public static final String NTFCHN_ID_OPERATIONS = "com.velvatra.dof.notif_channel.FILEOPS";
    /**
     * Minimum time in milliseconds a notification must have been up before completion posts a
     * result instead of cancelling it.
     */
    private static final long THROTTLE_MILLIS = 500L;

    private final Context context;
    private final NotificationManager notificationManager;
    /**
     * Maps each operation hash to the time its notification was first shown; the entry is removed
     * on failure or completion, so a reused hash starts fresh.
     */
    private final SparseLongArray lastUpdates = new SparseLongArray();

    /**
     * Package-private, reached through ProgressNotifier.create; the manager comes from the given
     * context, but only the application context is stored.
     */
    NotificationProgress(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCopyProgress(int hash, File source, File target, int progress, int max) {
        // Reposts under the same id on every tick, so the bar updates in place; setOnlyAlertOnce
        // in the builder keeps the later posts silent.
        Notification notification = buildCopyNotification(context.getString(R.string.copying), context.getString(R.string.notif_copying_item, target.getName(), source.getAbsolutePath()), target, progress, max);
        show(hash, notification);
    }

    @Override
    public void onCopyFailed(int hash, File sourceFile) {
        // A failure notice always replaces the progress one, however briefly it was shown, and the
        // timing entry is dropped.
        Notification notification = buildFileNotification(sourceFile, context.getString(R.string.copy_error));
        show(hash, notification);
        clearLastUpdate(hash);
    }

    @Override
    public void onCopyComplete(int hash, File targetFile) {
        // First shown at 1000 ms and finished at 1300 ms gives 300 < 500, so the notification is
        // cancelled; finishing at 1600 ms gives 600 and posts the copied notice.
        if (hasShownLongEnough(hash)) {
            Notification notification = buildFileNotification(targetFile, context.getString(R.string.copied));
            show(hash, notification);
        } else {
            cancel(hash);
        }
        clearLastUpdate(hash);
    }

    @Override
    public void onMoveProgress(int hash, File sourceFile, File targetFile, int progress, int max) {
        Notification notification = buildCopyNotification(context.getString(R.string.moving), context.getString(R.string.notif_moving_item, targetFile.getName(), sourceFile.getAbsolutePath()), targetFile, progress, max);
        show(hash, notification);
    }

    @Override
    public void onMoveFailed(int hash, File sourceFile) {
        Notification notification = buildFileNotification(sourceFile, context.getString(R.string.move_error));
        show(hash, notification);
        clearLastUpdate(hash);
    }

    @Override
    public void onMoveComplete(int hash, File targetFile) {
        // Same throttle rule as onCopyComplete, ending with the moved notice.
        if (hasShownLongEnough(hash)) {
            Notification notification = buildFileNotification(targetFile, context.getString(R.string.moved));
            show(hash, notification);
        } else {
            cancel(hash);
        }
        clearLastUpdate(hash);
    }

    public void createChannels() {
        // Notification channels exist only from API 26; on older versions nothing is created and
        // the builders' channel id has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager != null) {
                NotificationChannel channel = new NotificationChannel(NTFCHN_ID_OPERATIONS, context.getString(R.string.ntfchn_title_operations), NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Builds the final notice: not ongoing, dismissed when tapped, showing the file's absolute
     * path and opening the file manager on that file.
     */
    private Notification buildFileNotification(File file, String title) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NTFCHN_ID_OPERATIONS);
        builder.setAutoCancel(true);
        builder.setContentTitle(title);
        builder.setContentText(file.getAbsolutePath());

        PendingIntent resultPendingIntent = buildContentIntent(file);

        builder.setContentIntent(resultPendingIntent);
        builder.setOngoing(false);

        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setSmallIcon(R.drawable.ic_stat_notify_paste_5);
        builder.setTicker(title);

        return builder.build();
    }

    /**
     * Builds the ongoing progress notice: the collapsed line shows only the target name, while
     * content goes into the expanded big-text view.
     */
    private Notification buildCopyNotification(String title, String content, File targetFile, int progress, int max) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NTFCHN_ID_OPERATIONS);

        builder.setAutoCancel(false);
        builder.setContentTitle(title);
        builder.setContentText(targetFile.getName());

        // Determinate bar of progress out of max, e.g. 30 of 120 fills a quarter.
        builder.setProgress(max, progress, false);

        builder.setOngoing(true);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setSmallIcon(R.drawable.ic_stat_notify_paste);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(content);
        builder.setStyle(style);

        builder.setTicker(title);
        builder.setOnlyAlertOnce(true);

        return builder.build();
    }

    /**
     * The intent carries the file as a file URI and brings FileManagerActivity to the front,
     * reusing an existing instance at the top rather than stacking a new one.
     */
    private PendingIntent buildContentIntent(File targetFile) {

        Intent resultIntent = new Intent(context, FileManagerActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
        );
        resultIntent.setData(Uri.fromFile(targetFile));

        // FLAG_CANCEL_CURRENT drops any matching existing PendingIntent so a fresh one is made,
        // and FLAG_IMMUTABLE stops the sender from altering the intent.
        return PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * With no recorded time the default is now, giving a difference of 0, so an operation that
     * never posted is treated as too short and cancelled.
     */
    private boolean hasShownLongEnough(int hash) {
        long now = System.currentTimeMillis();
        long lastUpdate = lastUpdates.get(hash, now);
        return now - lastUpdate >= THROTTLE_MILLIS;
    }

    private void clearLastUpdate(int hash) {
        lastUpdates.delete(hash);
    }

    /**
     * get returns 0 for a missing key, so only the first show is stored and the throttle measures
     * time since the notification first appeared.
     */
    private void recordUpdateTime(int hash) {
        if (lastUpdates.get(hash) == 0) {
            lastUpdates.put(hash, System.currentTimeMillis());
        }
    }

    /**
     * Every post goes through here, so each shown hash gets its first-show time recorded.
     */
    private void show(int hash, Notification notification) {
        notificationManager.notify(hash, notification);
        recordUpdateTime(hash);
    }

    private void cancel(int hash) {
        notificationManager.cancel(hash);
    }
}
