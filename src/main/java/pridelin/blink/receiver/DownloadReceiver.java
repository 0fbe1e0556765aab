package pridelin.blink.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.AppUtils;
import pridelin.blink.service.DownloadService;

/**
 * Receives the pause and resume buttons of the download notifications and hands the action, with
 * the task's "id", to DownloadService.
 */
public class DownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        Intent service = new Intent(context, DownloadService.class);
        service.setAction(intent.getAction());
        service.putExtra("id", intent.getLongExtra("id", 0L));
        AppUtils.startServiceSafely(context, service);
    }
}
