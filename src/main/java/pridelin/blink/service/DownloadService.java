/*
 * Runs downloads as a foreground Android service that shows each task's state in its own
 * notification and carries out pause, resume and re-download commands. onCreate gets the shared
 * download manager and notification cache, registers the service as both status and progress
 * listener on the task repository, creates the notification channels and calls startForeground.
 * Both listener callbacks feed updateNotification, which throttles and builds the notification for
 * one task. The status callback also stops the service once the manager has no pending tasks.
 * Commands arrive in onStartCommand as intent actions with a task id and are passed to the
 * scheduler.
 */
package pridelin.blink.service;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;

import app.browser.task.StopServiceTask;
import app.download.DownloadManager2;
import app.download2.DownloadScheduler;
import app.download3.NotificationCache;
import app.progress.IntProgressListener;
import app.progress.ProgressListener;
import app.util.AppUtils;
import app.util2.BrowserUtils;
import download.store.model.DownloadTask;

import pridelin.blink.GardenFrame;
import pridelin.blink.R;
import pridelin.blink.receiver.DownloadReceiver;

import timber.log.Timber;

public class DownloadService extends Service implements IntProgressListener, ProgressListener {
    /**
     * FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take the new extras.
     * FLAG_IMMUTABLE is added only from API 23, where it is available.
     */
    public static final int PENDING_INTENT_FLAGS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            : PendingIntent.FLAG_UPDATE_CURRENT;
    public DownloadManager2 appComponent;
    /**
     * Stays null until onCreate, and updateNotification returns early while it is null.
     */
    public NotificationCache notifier;
    /**
     * Holds stop tasks requested before the service reached the foreground. It is created on first
     * use, and onCreate runs, clears and nulls it after startForeground.
     */
    public List<Runnable> pendingTasks;
    /**
     * Becomes true only after startForeground in onCreate. It decides whether a stop runs at once
     * or is queued.
     */
    public boolean foreground;

    /**
     * Called when the download task's state changed.
     *
     * @param task      The task.
     * @param oldStatus The old status code.
     * @param newStatus The status code.
     */
    @Override
    public void onProgress(DownloadTask task, int oldStatus, int newStatus) {
        Timber.d("task state changed, task: %s, state: %d -> %d",
                task.name, oldStatus, newStatus);
        // Refreshing before the stop decision means the task's last state is shown even when the
        // service then stops.
        updateNotification(task);
        // Informational, success, paused or waiting for network, as AppUtils classifies them, end
        // active work for this task. Any other status leaves the service running.
        if (AppUtils.isInformationalOrSuccess(newStatus)
                || AppUtils.isPausedStatus(newStatus)
                || AppUtils.isWaitingForNetworkStatus(newStatus)) {
            Timber.d("still has tasks in queue: %s", appComponent.hasPendingTasks());
            if (appComponent.hasPendingTasks()) {
                return;
            }

            // stop service
            Timber.d("stop self");
            Timber.d("stop download service");
            StopServiceTask task2 = new StopServiceTask(this);
            // Until onCreate sets foreground, the stop task waits in pendingTasks and runs there
            // right after startForeground.
            if (foreground) {
                task2.run();
            } else {
                if (this.pendingTasks == null) {
                    this.pendingTasks = new ArrayList<>();
                }
                this.pendingTasks.add(task2);
            }
        }
    }

    /**
     * Posts or updates one task's notification, keyed by task id in the shared NotificationCache
     * entries. Each entry remembers its last state code and post time, so that repeated calls are
     * throttled.
     */
    public final void updateNotification(DownloadTask task) {
        // validates
        if (notifier == null) {
            return;
        }

        // collects
        NotificationCache.NotificationEntry entry = notifier.entries.get(task.id);
        int taskState = task.status;
        // Maps the status to a code used only to detect changes: 1 informational, 2 success, 3
        // waiting for network, 4 unknown, 5 paused, 0 otherwise. The first matching test wins.
        int state = AppUtils.isInformationalCode(taskState) ? 1 :
                AppUtils.isSuccessCode(taskState) ? 2 :
                        AppUtils.isWaitingForNetworkStatus(taskState) ? 3 :
                                AppUtils.isUnknownStatusCode(taskState) ? 4 :
                                        AppUtils.isPausedStatus(taskState) ? 5 : 0;
        // Example: an entry posted at 10,000 ms with code 4 skips a call at 10,400 ms with code 4.
        // It posts at 11,000 ms, or at once if the code becomes 5.
        if (entry != null && (state == entry.state && SystemClock.elapsedRealtime() - entry.startedAt < 1000L)) {
            // not changed or rapidly refresh
            return;
        }

        // initializes entry
        if (entry == null) {
            // The entry is stored before posting, so later calls for this task reuse its id and
            // createdAt.
            entry = new NotificationCache.NotificationEntry(task.id);
            notifier.entries.put(task.id, entry);
        }
        entry.state = state;
        entry.startedAt = SystemClock.elapsedRealtime();

        // creates builder
        NotificationCompat.Builder builder = new NotificationCompat.Builder(notifier.context, "pridelin.blink.DOWNLOAD");
        // The entry's createdAt is used, not the current time, so the shown time does not move
        // with each update.
        builder.setWhen(entry.createdAt);

        // collects
        int status = task.status;
        boolean running = AppUtils.isUnknownStatusCode(status);
        boolean waitingForNetwork = AppUtils.isWaitingForNetworkStatus(status);
        boolean needStop = AppUtils.isPausedStatus(status);
        boolean needCancel = AppUtils.isInformationalCode(status);
        boolean needDismiss = AppUtils.isSuccessCode(status);

        // sets title
        builder.setContentTitle(task.name);

        // sets flags
        builder.setOngoing(running && !waitingForNetwork);
        // Ongoing and auto-cancel are always opposite: the notification can be swiped away unless
        // running is true and the task is not waiting for network.
        builder.setAutoCancel(!running || waitingForNetwork);

        // sets description
        if (!needCancel && !needDismiss) {
            String lastPercentage;
            // A total of zero or less means an unknown size, so only the downloaded amount is
            // formatted.
            if (task.totalSize <= 0) {
                String prepareString = notifier.context.getString(R.string.fc,
                        BrowserUtils.formatFileSize(task.downloadedSize));
                lastPercentage = prepareString;
            } else {
                String prepareString = notifier.context.getString(R.string.fb,
                        BrowserUtils.formatFileSize(task.downloadedSize),
                        BrowserUtils.formatFileSize(task.totalSize));
                lastPercentage = prepareString;
            }
            // A speed of zero or less shows a fixed string instead of a rate.
            String speed = task.speed <= 0 ? notifier.context.getString(R.string.fg)
                    : BrowserUtils.formatFileSize(task.speed) + "/s";
            // Choices in order: paused, then waiting for network, each adding a status word after
            // the sizes. Otherwise a known total adds speed and remaining time, and an unknown
            // total adds speed only.
            String description = needStop ? notifier.context.getString(R.string.ff,
                    lastPercentage, notifier.context.getString(R.string.fh)) :
                    waitingForNetwork ? notifier.context.getString(R.string.ff,
                            lastPercentage, notifier.context.getString(R.string.fi)) :
                            task.totalSize > 0 ? notifier.context.getString(R.string.fe,
                                    lastPercentage, speed, formatRemainTime(notifier.context, task)) :
                                    notifier.context.getString(R.string.fd, lastPercentage, speed);
            builder.setContentText(description);
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(description);
            builder.setStyle(style);
        } else {
            // needCancel gets a fixed message. Otherwise a non-empty remark is inserted into the
            // message, with a plain message for a null or empty remark.
            String description = needCancel ? notifier.context.getString(R.string.ev) :
                    task.remark == null || task.remark.isEmpty() ? notifier.context.getString(R.string.f0) :
                            notifier.context.getString(R.string.f2, task.remark);
            builder.setContentText(description);
        }

        // sets progress percentage
        if (!needCancel && !needDismiss) {
            if (task.totalSize > 0) {
                // Float division keeps the fraction; 25 MB of 100 MB gives 0.25 * 100 = 25.
                int percentage = (int) ((float) task.downloadedSize / task.totalSize * 100F);
                builder.setProgress(100, percentage, false);
            } else {
                // indeterminate progress
                builder.setProgress(100, 50, true);
            }
        }

        // sets icons
        builder.setSmallIcon(!needCancel && !needDismiss ? !running && !waitingForNetwork ? R.drawable.svg_download :
                R.drawable.svg_play : needCancel ? android.R.drawable.stat_sys_download_done :
                R.drawable.svg_info);

        // sets category
        builder.setCategory(!needCancel && !needDismiss ? !running && !waitingForNetwork ? "progress" :
                "status" : needCancel ? "status" : "err");

        // sets actions
        if (!needCancel && !needDismiss) {
            // onStartCommand of this service handles the same action strings and the "id" extra.
            Intent actionIntent = new Intent(notifier.context, DownloadReceiver.class);
            // The action toggles: PAUSE while the task runs, RESUME while it does not.
            actionIntent.setAction(running ? "pridelin.blink.receiver.DownloadReceiver.PAUSE"
                    : "pridelin.blink.receiver.DownloadReceiver.RESUME");
            actionIntent.putExtra("id", task.id);
            // one request code per task, so every notification keeps the extras of its own task
            PendingIntent sub = PendingIntent.getBroadcast(notifier.context,
                    (int) task.id, actionIntent, NotificationCache.PENDING_INTENT_FLAGS);
            String title = notifier.context.getString(running ? R.string.et : R.string.eu);
            int icon = !running ? R.drawable.svg_play : R.drawable.svg_pause;
            NotificationCompat.Action action = new NotificationCompat.Action(icon, title, sub);
            builder.addAction(action);
        }

        // content intent
        Intent intent = !needCancel ? new Intent(notifier.context, GardenFrame.class) :
                BrowserUtils.createViewIntent(task);
        // The view intent for the needCancel state is used as built. Only the activity intent gets
        // new-task flags and the downloader action.
        if (!needCancel) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setAction("pridelin.blink.DOWNLOADER");
        }
        builder.setContentIntent(PendingIntent.getActivity(notifier.context, 0, intent,
                NotificationCache.PENDING_INTENT_FLAGS));

        // notify
        if (needCancel || needDismiss) {
            // In the needCancel and needDismiss states the earlier notification is cancelled
            // first. The result is then posted fresh under the same id, not as an update of the
            // progress one.
            notifier.notificationManager.cancel(entry.id);
        }
        notifier.notificationManager.notify(entry.id, builder.build());
    }

    /**
     * Formats the estimated remaining time of the task.
     */
    private static String formatRemainTime(Context context, DownloadTask task) {
        // Needs a known total and a positive speed. Otherwise, or past 12 hours, the fallback
        // string is returned.
        if (task.totalSize > 0 && task.speed > 0) {
            // Example: 10,000,000 total, 4,000,000 done, at 50,000 per second gives 120 seconds.
            // That exceeds 60, so 2 is returned in the minute plural.
            int seconds = (int) ((task.totalSize - task.downloadedSize) / task.speed);
            if (seconds <= 60) {
                return context.getResources().getQuantityString(R.plurals.f, seconds, seconds);
            }
            int minutes = seconds / 60;
            // Bounds are inclusive: up to 60 seconds, then 120 minutes, then 12 hours. Integer
            // division rounds down.
            if (minutes <= 120) {
                return context.getResources().getQuantityString(R.plurals.d, minutes, minutes);
            }
            int hours = minutes / 60;
            if (hours <= 12) {
                return context.getResources().getQuantityString(R.plurals.c, hours, hours);
            }
        }
        return context.getString(R.string.ez);
    }

    @Override
    public void onCreate() {
        // super
        super.onCreate();
        appComponent = DownloadManager2.getInstance(this);
        // Listeners are registered before startForeground below, so callbacks may come first.
        // onProgress handles that through the foreground flag.
        appComponent.repository.addStatusListener(this);
        appComponent.repository.addProgressListener(this);
        notifier = NotificationCache.getInstance(this);

        // creates notification channels
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26. The download channel id must match the one in
            // updateNotification, and the foreground id the one used below.
            NotificationChannelGroup group = new NotificationChannelGroup("pridelin.blink.GENERAL_GROUP",
                    notifier.context.getString(R.string.m3));
            notifier.notificationManager.createNotificationChannelGroup(group);
            notifier.notificationManager.deleteNotificationChannel("pridelin.blink.DOWNLOAD_FORGROUND");
            List<NotificationChannel> channels = new ArrayList<>();
            NotificationChannel foregroundChannel = new NotificationChannel("pridelin.blink.FORGROUND",
                    notifier.context.getString(R.string.jn), NotificationManager.IMPORTANCE_LOW);
            foregroundChannel.setShowBadge(false);
            channels.add(foregroundChannel);
            NotificationChannel downloadChannel = new NotificationChannel("pridelin.blink.DOWNLOAD",
                    notifier.context.getString(R.string.jm), NotificationManager.IMPORTANCE_LOW);
            downloadChannel.setGroup("pridelin.blink.GENERAL_GROUP");
            channels.add(downloadChannel);
            notifier.notificationManager.createNotificationChannels(channels);
        }

        // create foreground service
        Intent mainIntent = new Intent(this, GardenFrame.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mainIntent.setAction("pridelin.blink.DOWNLOADER");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "pridelin.blink.FORGROUND");
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        builder.setContentIntent(PendingIntent.getActivity(this,
                0, mainIntent, PENDING_INTENT_FLAGS));
        builder.setContentTitle(getString(R.string.bp));
        builder.setContentText(getString(R.string.bq));
        builder.setCategory("progress");
        // The foreground notification uses id 1 on the foreground channel.
        startForeground(1, builder.build());
        foreground = true;
        // Runs stop requests that came before the service was foreground, then drops the list so
        // that later stops run directly.
        if (pendingTasks != null) {
            for (Runnable pendingTask : pendingTasks) {
                pendingTask.run();
            }
            pendingTasks.clear();
            pendingTasks = null;
        }
    }

    @Override
    public void onDestroy() {
        Timber.d("on destroy");
        // Unregistering stops the repository from calling back into a destroyed service.
        appComponent.repository.removeStatusListener(this);
        appComponent.repository.removeProgressListener(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // super
        super.onStartCommand(intent, flags, startId);

        // validates
        String action = intent == null ? null : intent.getAction();
        if (action != null && appComponent != null) {
            switch (action) {
                case "pridelin.blink.receiver.DownloadReceiver.PAUSE":
                case "pridelin.blink.receiver.DownloadReceiver.RESUME": {
                    // A missing extra yields 0, and only positive ids are acted on.
                    long id = intent.getLongExtra("id", 0L);
                    if (id > 0) {
                        boolean pause = "pridelin.blink.receiver.DownloadReceiver.PAUSE".equals(action);
                        Timber.d("pause task %d: %s", id, pause);
                        if (pause) {
                            appComponent.scheduler.pause(id);
                        } else {
                            appComponent.scheduler.enqueue(id);
                        }
                    }
                    break;
                }
                case "pridelin.blink.receiver.DownloadReceiver.PAUSE_ALL": {
                    break;
                }
                case "pridelin.blink.receiver.DownloadReceiver.RESUME_ALL": {
                    break;
                }
                case "pridelin.blink.receiver.DownloadReceiver.REDOWNLOAD": {
                    // resets task
                    long id = intent.getLongExtra("id", 0L);
                    if (id > 0) {
                        DownloadScheduler scheduler = appComponent.scheduler;
                        // An active task is paused first, so its transfer stops before the stored
                        // task is reset.
                        if (scheduler.activeTasks.containsKey(id)) {
                            scheduler.pause(id);
                        }
                        DownloadTask task = scheduler.store.getTask(id);
                        if (task != null) {
                            // Clears the ETag header, clears the flag bit of value 2 and sets 8
                            // chunks before saving.
                            task.putHeader("ETag", null);
                            task.flags &= ~2;
                            task.chunkCount = 8;
                            // && short-circuits: chunks are reset only if the update succeeds, and
                            // the task is enqueued only when both succeed.
                            if (scheduler.store.updateTask(task) && scheduler.store.resetChunks(id)) {
                                scheduler.enqueue(id);
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    /**
     * Called when the download task's progress changed.
     *
     * @param task       The task.
     * @param downloaded The current downloaded size.
     * @param total      The total size.
     */
    @Override
    public void onProgress(DownloadTask task, long downloaded, long total) {
        // The one-second throttle in updateNotification keeps frequent byte updates from posting
        // while the state code is unchanged.
        updateNotification(task);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind. The service works only through start intents
        // and listener callbacks.
        return null;
    }
}
