/*
 * Settings that LogDispatcher reads on every call: the levels that decide what is logged, the
 * default file flag, the tag prefix, and the files entries are appended to.
 */
package unnamed;

import java.io.File;

/**
 * Settings of the application log, see {@link AppLog} and {@link LogDispatcher}.
 */
public interface LogConfig {

    /** Sets the level of messages logged without a level. */
    void setDefaultLogLevel(int logLevel);

    /** Sets the level below which entries are dropped. */
    void setMinimumLogLevel(int logLevel);

    /** Sets whether entries logged without explicit flags are written to the log file. */
    void setDefaultLogToFile(boolean logToFile);

    /**
     * LogDispatcher.getTag appends "MyLog" to this prefix.
     */
    String getLogTagPrefix();

    void setLogTagPrefix(String logTagPrefix);

    /** The file holding the entries written to file. */
    File getLogFile();

    /** The file holding the entries waiting to be sent to the backend. */
    File getLogCacheFile();

    File getLogMessageCacheFile();

    File getLogUserEventCacheFile();
}
