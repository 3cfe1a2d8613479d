/*
 * Routes every logging call into one synchronized log(LogEntry, Context). That method filters by
 * the minimum level, prints to logcat, and appends the entry's JSON line to the log file, the
 * backend cache file, or both. The convenience overloads differ only in level, throwable and
 * context. Those without explicit flags take the file flag from the config and go to the backend
 * only at warning level and above. The config is a static, process-wide setting shared by all
 * callers.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes log entries for {@link AppLog}: to logcat, to the log file and to the cache file whose
 * entries {@link AppLog#sendCachedLogsToBackend(Context)} uploads. Entries below the minimum log
 * level are dropped. Messages logged without explicit flags are written to file when the config's
 * default says so, and go to the backend from warning level on.
 */
public final class LogDispatcher {

    /**
     * Static and replaceable through setLogConfig; every logging call reads it afresh.
     */
    private static LogConfig logConfig = new DefaultLogConfig();

    private LogDispatcher() {
        // utility class constructor
    }

    public static LogConfig getLogConfig() {
        return logConfig;
    }

    public static void setLogConfig(LogConfig config) {
        logConfig = config;
    }

    /**
     * Every logging path goes through this cast, so a config passed to setLogConfig must be a
     * DefaultLogConfig, or logging throws ClassCastException.
     */
    private static DefaultLogConfig config() {
        return (DefaultLogConfig) logConfig;
    }

    /**
     * With the prefix "GR::" the tag is "GR::MyLog".
     */
    public static String getTag() {
        return logConfig.getLogTagPrefix() + "MyLog";
    }

    public static void verbose(String message) {
        log(message, Log.VERBOSE, null, null);
    }

    public static void verbose(String message, Throwable throwable) {
        log(message, Log.VERBOSE, throwable, null);
    }

    public static void debug(String message) {
        log(message, Log.DEBUG, null, null);
    }

    public static void debug(String message, Throwable throwable) {
        log(message, Log.DEBUG, throwable, null);
    }

    public static void info(String message) {
        log(message, Log.INFO, null, null);
    }

    public static void warn(String message) {
        log(message, Log.WARN, null, null);
    }

    public static void warn(String message, Throwable throwable) {
        log(message, Log.WARN, throwable, null);
    }

    public static void error(String message) {
        log(message, Log.ERROR, null, null);
    }

    public static void error(String message, Context context) {
        log(message, Log.ERROR, null, context);
    }

    public static void error(String message, Throwable throwable) {
        log(message, Log.ERROR, throwable, null);
    }

    public static void error(String message, Throwable throwable, Context context) {
        log(message, Log.ERROR, throwable, context);
    }

    public static void wtf(String message, Throwable throwable, Context context) {
        log(message, Log.ASSERT, throwable, context);
    }

    /** Logs at the default log level. */
    public static void log(String message) {
        log(message, config().getDefaultLogLevel(), null, null);
    }

    public static void log(String message, Throwable throwable) {
        log(message, config().getDefaultLogLevel(), throwable, null);
    }

    public static void log(Throwable throwable) {
        log(String.valueOf(throwable), config().getDefaultLogLevel(), throwable, null);
    }

    public static void log(String message, int logLevel) {
        log(message, logLevel, null, null);
    }

    public static void log(String message, int logLevel, Throwable throwable) {
        log(message, logLevel, throwable, null);
    }

    private static void log(String message, int logLevel, Throwable throwable, Context context) {
        DefaultLogConfig config = config();
        // The backend flag needs both the config default and a level of at least Log.WARN. Warn,
        // error and wtf qualify; info, debug and verbose never reach the backend through this
        // path.
        log(message, logLevel, config.isDefaultLogToFile(), config.isDefaultLogToServer() && logLevel >= Log.WARN,
                throwable, context);
    }

    public static void log(String message, int logLevel, boolean logToFile, boolean logToBackend, Throwable throwable,
                           Context context) {
        // Explicit flags bypass the config defaults. Entries built here are always on the SYSTEM
        // channel and carry no email.
        log(config().createLogEntry(message, getTag(), logLevel, logToFile, logToBackend, throwable, LogChannel.SYSTEM,
                null), context);
    }

    /** Logs the entry; it already carries its channel. */
    public static void log(LogEntry entry, LogChannel channel, Context context) {
        log(entry, context);
    }

    /**
     * Logs the entry to logcat, then appends it to the log file and/or the cache file as its flags
     * say. A context tells where the app's files directory is.
     */
    public static synchronized void log(LogEntry entry, Context context) {
        // Entries below the minimum level are dropped before logcat as well, so they leave no
        // output anywhere.
        if (entry.level < config().getMinimumLogLevel()) {
            return;
        }
        String text = String.valueOf(entry.message);
        if (entry.throwable != null) {
            // This stack trace is only for logcat; asString adds its own "exception" field for the
            // files.
            text += '\n' + Log.getStackTraceString(entry.throwable);
        }
        Log.println(entry.level, entry.tag, text);

        // Logcat-only entries stop here and never touch the file system.
        if (!entry.logToFile && !entry.logToServer) {
            return;
        }
        try {
            if (context != null) {
                // A given context refreshes the log directory. Without one, the directory set last
                // is used, and if none was ever set the entry is written to no file.
                config().setLogDirectory(context.getFilesDir());
            }
            if (config().getLogDirectory() == null) {
                return;
            }
            String line = entry.asString();
            if (entry.logToFile) {
                append(logConfig.getLogFile(), line);
            }
            if (entry.logToServer) {
                append(logConfig.getLogCacheFile(), line);
            }
        } catch (IOException | RuntimeException e) {
            // File write failures and runtime errors here are only logged to logcat; the caller
            // never sees them.
            Log.w(entry.tag, "Could not write log entry to file", e);
        }
    }

    private static void append(File file, String line) throws IOException {
        // The file is opened in append mode and closed after each line, so nothing stays open
        // between calls. Because the caller is synchronized, lines from different threads do not
        // interleave.
        FileWriter writer = new FileWriter(file, true);
        try {
            writer.append(line).append(System.getProperty("line.separator"));
        } finally {
            writer.close();
        }
    }
}
