/*
 * An immutable record of one log event together with its routing flags. LogDispatcher reads the
 * fields to decide where the entry goes, and asString turns it into the single JSON line used in
 * the files and for upload.
 */
package unnamed;

import android.util.Log;

import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One log entry. {@link #asString()} gives the one-line JSON form written to the log files and
 * sent to the backend.
 */
public final class LogEntry {

    final String message;
    final String tag;
    final int level;
    final boolean logToFile;
    final boolean logToServer;
    final Throwable throwable;
    final LogChannel channel;
    final String userEmail;
    /**
     * Taken when the entry is created, not when it is written, so a cached entry keeps its
     * original time.
     */
    private final Date date = new Date();

    /**
     * @param level       an android.util.Log level, e.g. Log.ERROR
     * @param logToFile   whether the entry is written to the log file
     * @param logToServer whether the entry is sent to the backend
     * @param userEmail   extra information attached to the entry, may be null
     */
    public LogEntry(String message, String tag, int level, boolean logToFile, boolean logToServer, Throwable throwable,
                    LogChannel channel, String userEmail) {
        this.message = message;
        this.tag = tag;
        this.level = level;
        this.logToFile = logToFile;
        this.logToServer = logToServer;
        this.throwable = throwable;
        this.channel = channel;
        this.userEmail = userEmail;
    }

    /**
     * Returns the entry as a JSON object on one line, e.g.
     * {"date":"...","level":6,"tag":"GR::MyLog","channel":"system","message":"..."}.
     */
    public String asString() {
        JSONObject json = new JSONObject();
        try {
            json.put("date", DateUtils.formatToBackendDateWithMilliSeconds(date));
            json.put("level", level);
            json.put("tag", tag);
            // The same spelling AppLog looks for when it splits a log file by channel.
            json.put("channel", channel.name().toLowerCase(Locale.getDefault()));
            json.put("message", message);
            // The exception and email keys appear only when set, so readers of the JSON must not
            // expect them.
            if (throwable != null) {
                json.put("exception", Log.getStackTraceString(throwable));
            }
            if (userEmail != null) {
                json.put("email", userEmail);
            }
        } catch (JSONException e) {
            // A JSONException only cuts the object short; whatever was put so far is still
            // returned.
            Log.w(tag, "Could not convert log entry to JSON", e);
        }
        return json.toString();
    }
}
