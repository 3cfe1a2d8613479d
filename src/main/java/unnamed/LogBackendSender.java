/*
 * Uploads a single log entry at once on its own thread, without LogDispatcher and without the
 * cache file; only failures are reported, to logcat.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Sends log entries to the backend without the log files.
 */
public final class LogBackendSender {

    /**
     * Posts the entry as a one-element JSON array to the anonymous log endpoint, on a new thread.
     * That endpoint needs no login, so this also works when the device cannot authenticate.
     */
    public void sendLogRaw(final Context context, final LogEntry logEntry) {
        // Without a context no client can be created, so the entry only goes to logcat as a
        // warning.
        if (context == null) {
            Log.w(logEntry.tag, "No context to send log entry: " + logEntry.message);
            return;
        }
        // The body is built before the thread starts. asString yields one JSON object, and the
        // brackets turn it into the one-element array this endpoint takes.
        final JsonEntity entity = new JsonEntity("[" + logEntry.asString() + "]", "UTF-8");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the failure overloads are overridden, so success stays silent and failures
                // are logged under the entry's own tag.
                new ApiClient(context).post(context, AndroidBackend.LINK_MOBILE_LOG_ANONYMOUSLY, entity, null, false,
                        new ResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, HttpHeaders headers, String response, Throwable throwable) {
                                Log.w(logEntry.tag, "Could not send log entry (code " + statusCode + "): " + response, throwable);
                            }

                            @Override
                            public void onFailure(int statusCode, HttpHeaders headers, JSONObject response) {
                                Log.w(logEntry.tag, "Could not send log entry (code " + statusCode + "): " + response);
                            }
                        });
            }
        }, "LogBackendSender").start();
    }
}
