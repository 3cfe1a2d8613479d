/*
 * Runs a self-rescheduling task on the main looper that uploads the cached logs, first at once and
 * then each minute until stopped.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Uploads the cached log entries now and then every minute while started, on the main looper.
 */
public final class LogSender {

    private static final long SEND_INTERVAL_MILLIS = 60 * 1000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable sendLogs = new Runnable() {
        @Override
        public void run() {
            AppLog.sendCachedLogsToBackend(context);
            handler.postDelayed(this, SEND_INTERVAL_MILLIS);
        }
    };

    public LogSender(Context context) {
        // Only the application context is kept, so a sender never holds on to an Activity passed
        // in.
        this.context = context.getApplicationContext();
    }

    public void startSendingLogs() {
        // Removing any pending run first means that calling start twice still leaves a single
        // loop.
        handler.removeCallbacks(sendLogs);
        handler.post(sendLogs);
    }

    public void stopSendingLogs() {
        handler.removeCallbacks(sendLogs);
    }
}
