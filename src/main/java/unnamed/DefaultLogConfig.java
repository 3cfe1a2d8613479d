/*
 * Holds mutable log settings (default and minimum level, file logging and tag prefix) and derives
 * four log file paths from one directory. The level fields hold android.util.Log priorities,
 * starting at INFO for the default and VERBOSE for the minimum. createLogEntry only builds a
 * LogEntry from the values it is given.
 */
package unnamed;

import android.util.Log;

import java.io.File;

/**
 * The log settings in use. The log files lie in the app's files directory, which
 * {@link LogDispatcher} learns from the first context it is given.
 */
public final class DefaultLogConfig implements LogConfig {

    private int defaultLogLevel = Log.INFO;
    private int minimumLogLevel = Log.VERBOSE;
    private boolean defaultLogToFile = true;
    private String logTagPrefix = "GR::";
    /** Null until a context was seen; until then no file is written and the getters give bare names. */
    private File logDirectory;

    /**
     * Every flag and the channel come from the caller. This method applies none of this config's
     * defaults.
     */
    public LogEntry createLogEntry(String message, String tag, int level, boolean logToFile, boolean logToServer,
                                   Throwable throwable, LogChannel channel, String userEmail) {
        return new LogEntry(message, tag, level, logToFile, logToServer, throwable, channel, userEmail);
    }

    public int getDefaultLogLevel() {
        return defaultLogLevel;
    }

    @Override
    public void setDefaultLogLevel(int logLevel) {
        this.defaultLogLevel = logLevel;
    }

    public int getMinimumLogLevel() {
        return minimumLogLevel;
    }

    @Override
    public void setMinimumLogLevel(int logLevel) {
        this.minimumLogLevel = logLevel;
    }

    public boolean isDefaultLogToFile() {
        return defaultLogToFile;
    }

    @Override
    public void setDefaultLogToFile(boolean logToFile) {
        this.defaultLogToFile = logToFile;
    }

    /** Entries logged without explicit flags go to the backend (at warning level and above). */
    public boolean isDefaultLogToServer() {
        return true;
    }

    @Override
    public String getLogTagPrefix() {
        return logTagPrefix;
    }

    @Override
    public void setLogTagPrefix(String logTagPrefix) {
        this.logTagPrefix = logTagPrefix;
    }

    File getLogDirectory() {
        return logDirectory;
    }

    /**
     * This is package-private, so only code in the same package sets it. All four file getters
     * resolve against this one directory.
     */
    void setLogDirectory(File logDirectory) {
        this.logDirectory = logDirectory;
    }

    /**
     * Each call makes a new File, so a later setLogDirectory changes every path returned after it.
     */
    @Override
    public File getLogFile() {
        return new File(logDirectory, "app.log");
    }

    @Override
    public File getLogCacheFile() {
        return new File(logDirectory, "log_cache.log");
    }

    @Override
    public File getLogMessageCacheFile() {
        return new File(logDirectory, "log_message_cache.log");
    }

    @Override
    public File getLogUserEventCacheFile() {
        return new File(logDirectory, "log_user_event_cache.log");
    }
}
