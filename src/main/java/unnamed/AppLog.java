package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.miralor.applike.androidbackendcommunication.AndroidUser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.nio.channels.FileChannel;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Central class for application wide logging.
 * <p>
 * This class provides static methods to log something. It delegates to {@link LogDispatcher} in the background.
 */
public class AppLog {

    /**
     * Set once the log read is done when something is sent, and cleared by the last of the backend
     * callbacks to end. It keeps a second call from reading the same file while a send is still
     * pending.
     */
    private static boolean sendingLogs = false;
    /**
     * The sends of the current call whose callbacks have not ended yet.
     */
    private static int pendingLogSends = 0;
    /**
     * Shared by loadConfig and setAqtConfig. Whichever of them runs first with a non-null context
     * applies its settings, and later calls to either one are ignored.
     */
    private static boolean configApplied = false;

    static {
        // Must run before any other member is used. Several methods cast getLogConfig() to
        // DefaultLogConfig, and that cast throws if a config of another type is set later.
        LogDispatcher.setLogConfig(new DefaultLogConfig());
        debug(FeatureFlags.DEVELOP_MODE ? "The app runs in develop mode." : "The app runs in real mode.");
    }

    private AppLog() {
        // utility class constructor
    }

    /**
     * Logs the given message as info, but only if {@link FeatureFlags#DEVELOP_MODE} is set to true.
     * Otherwise this message will not be printed into the log.
     *
     * @param message the message to log as info
     */
    static void logDevInfo(String message) {
        // The logDev* methods write straight to android.util.Log under a fixed tag. They skip
        // LogDispatcher and its level, file and server settings.
        if (FeatureFlags.DEVELOP_MODE) {
            Log.i("GR::MyLog", message);
        }
    }

    /**
     * Like {@link AppLog#logDevInfo(String)}, this method only logs if {@link FeatureFlags#DEVELOP_MODE} is set to true.
     *
     * @param message   the message to log as error
     * @param throwable the throwable to log with the given message
     */
    static void logDevError(String message, Throwable throwable) {
        if (FeatureFlags.DEVELOP_MODE) {
            Log.e("GR::MyLog", message, throwable);
        }
    }

    /**
     * Like {@link AppLog#logDevInfo(String)}, this method only logs if {@link FeatureFlags#DEVELOP_MODE} is set to true.
     *
     * @param message the message to log as debug
     */
    static void logDevDebug(String message) {
        if (FeatureFlags.DEVELOP_MODE) {
            Log.d("GR::MyLog", message);
        }
    }

    /**
     * Logs the given message as info on the system channel.
     *
     * @param message the message to log
     * @param context the current context of an activity
     */
    public static void cinfo(String message, Context context) {
        // Both flags are false, so this entry goes neither to the log file nor to the server,
        // whatever the config defaults are.
        LogEntry logEntry = ((DefaultLogConfig) LogDispatcher.getLogConfig()).createLogEntry(message, getTag(), Log.INFO, false, false, null, LogChannel.SYSTEM, null);
        LogDispatcher.log(logEntry, context);
    }

    /**
     * Logs the given message as info on the system channel.
     *
     * @param message   the message to log
     * @param userEmail the user's email attached to the log entry
     * @param context   the current context of an activity
     */
    public static void cinfo(String message, String userEmail, Context context) {
        LogEntry logEntry = ((DefaultLogConfig) LogDispatcher.getLogConfig()).createLogEntry(message, getTag(), Log.INFO, false, false, null, LogChannel.SYSTEM, userEmail);
        LogDispatcher.log(logEntry, context);
    }

    /**
     * Logs the given message as debug
     *
     * @param message the message to log as debug
     */
    public static void debug(String message) {
        LogDispatcher.debug(message);
    }

    /**
     * Logs the given message as debug and the given throwable.
     *
     * @param message   the message to log as debug
     * @param throwable the throwable to log in addition to the given message
     */
    public static void debug(String message, Throwable throwable) {
        LogDispatcher.debug(message, throwable);
    }

    /**
     * Logs the given message as error.
     *
     * @param message the message to log as error
     */
    public static void error(String message) {
        LogDispatcher.error(message);
    }

    /**
     * Logs the given message as error.
     *
     * @param message the message to log as error
     * @param context the current context of an activity
     */
    public static void error(String message, Context context) {
        LogDispatcher.error(message, context);
    }

    /**
     * Logs the given message, throwable and user's email as error.
     *
     * @param message   the message to log as error
     * @param userEmail the user's email attached to the log entry
     * @param throwable the throwable to log in addition to the given message
     * @param context   the current context of an activity
     */
    public static void error(String message, String userEmail, Throwable throwable, Context context) {
        final DefaultLogConfig logConfig = (DefaultLogConfig) LogDispatcher.getLogConfig();
        LogEntry logEntry = logConfig.createLogEntry(message, getTag(), Log.ERROR, logConfig.isDefaultLogToFile(),
                logConfig.isDefaultLogToServer(), throwable, LogChannel.SYSTEM, userEmail);
        LogDispatcher.log(logEntry, context);
    }

    /**
     * Logs the given message and throwable as error.
     *
     * @param message   the message to log as error
     * @param throwable the throwable to log in addition to the given message
     */
    public static void error(String message, Throwable throwable) {
        LogDispatcher.error(message, throwable);
    }

    /**
     * Logs the given message and throwable as error.
     *
     * @param message   the message to log as error
     * @param throwable the throwable to log in addition to the given message
     * @param context   the current context of an activity
     */
    public static void error(String message, Throwable throwable, Context context) {
        LogDispatcher.error(message, throwable, context);
    }

    /**
     * Logs the given message as error and sends it to the backend directly.
     *
     * @param message   the message to log
     * @param throwable the cause
     * @param context   a context for sending
     */
    public static void errorRaw(String message, Throwable throwable, Context context) {
        // Goes through the normal dispatcher path, while the error below bypasses LogDispatcher
        // and is handed straight to LogBackendSender.
        AppLog.warn("Sending error raw to backend");
        final DefaultLogConfig logConfig = (DefaultLogConfig) LogDispatcher.getLogConfig();
        // File and server flags are forced to true here instead of taken from the config defaults.
        final LogEntry logEntry = logConfig.createLogEntry(message, getTag(), Log.ERROR, true, true, throwable,
                LogChannel.SYSTEM, null);
        new LogBackendSender().sendLogRaw(context, logEntry);
    }

    public static File getLogCacheFile() {
        return LogDispatcher.getLogConfig().getLogCacheFile();
    }

    public static File getLogfile() {
        return LogDispatcher.getLogConfig().getLogFile();
    }

    public static File getMessageLogCacheFile() {
        return LogDispatcher.getLogConfig().getLogMessageCacheFile();
    }

    public static String getTag() {
        return LogDispatcher.getTag();
    }

    public static File getUserEventCacheFile() {
        return LogDispatcher.getLogConfig().getLogUserEventCacheFile();
    }

    /**
     * Logs the given message as info
     *
     * @param message the message to log as info
     */
    public static void info(String message) {
        LogDispatcher.info(message);
    }

    /**
     * Logs the given message and throwable
     *
     * @param message   the message to log as info
     * @param throwable the throwable to log in addition to the given message
     */
    public static void info(String message, Throwable throwable) {
        // logged as debug
        LogDispatcher.debug(message, throwable);
    }

    public static void loadConfig(Context context) {
        if (context != null) {
            if (!configApplied) {
                LogConfig logConfig = LogDispatcher.getLogConfig();
                // The minimum level is VERBOSE in develop mode, so nothing is filtered there.
                // Otherwise both levels come from AffiliateStats.
                logConfig.setDefaultLogLevel(AffiliateStats.getLogLevel(context));
                logConfig.setMinimumLogLevel(FeatureFlags.DEVELOP_MODE ? Log.VERBOSE : AffiliateStats.getMinimumLogLevel(context));
                logConfig.setDefaultLogToFile(AffiliateStats.isLogToFile(context));
                configApplied = true;
            }
        }
    }

    /**
     * Logs the given message
     *
     * @param message the message to log
     */
    public static void log(String message) {
        LogDispatcher.log(message);
    }

    /**
     * Logs the given message with the given log level
     * E.g.: public static final int DEBUG = 3;
     *
     * @param message  the message to log
     * @param logLevel the log level to use for writing the message
     */
    public static void log(String message, int logLevel) {
        LogDispatcher.log(message, logLevel);
    }

    /**
     * Logs the given message and throwable with the given log level
     * E.g.: public static final int DEBUG = 3;
     *
     * @param message   the message to log
     * @param logType   the log level to use for writing the message
     * @param throwable the throwable to log in addition to the given message
     */
    public static void log(String message, int logType, Throwable throwable) {
        LogDispatcher.log(message, logType, throwable);
    }

    /**
     * Logs the given message, optionally to the log file and the backend.
     *
     * @param message      the message to log
     * @param logType      the log type to log the message with, E.g.: public static final int DEBUG = 3;
     * @param logToFile    whether the message is written to the log file
     * @param logToBackend whether the message is sent to the backend
     * @param context      the current context of an activity
     */
    public static void log(String message, int logType, boolean logToFile, boolean logToBackend, Context context) {
        LogDispatcher.log(message, logType, logToFile, logToBackend, null, context);
    }

    /**
     * Logs the given message and throwable, optionally to the log file and the backend.
     *
     * @param message      the message to log
     * @param logType      the log type to log the message with, E.g.: public static final int DEBUG = 3;
     * @param logToFile    whether the message is written to the log file
     * @param logToBackend whether the message is sent to the backend
     * @param throwable    the throwable to log in addition to the given message
     * @param context      the current context of an activity
     */
    public static void log(String message, int logType, boolean logToFile, boolean logToBackend, Throwable throwable, Context context) {
        LogDispatcher.log(message, logType, logToFile, logToBackend, throwable, context);
    }

    /**
     * Logs the given message and throwable.
     *
     * @param message   the message to log
     * @param throwable the throwable to log in addition to the given message
     */
    public static void log(String message, Throwable throwable) {
        LogDispatcher.log(message, throwable);
    }

    /**
     * Logs the given throwable.
     *
     * @param throwable the throwable to log
     */
    public static void log(Throwable throwable) {
        LogDispatcher.log(throwable);
    }

    /**
     * Logs the given message as user event with the given log level.
     *
     * @param message the message to log
     * @param level   the log level to use
     * @param context the current context of an activity
     */
    public static void logUserEvent(String message, int level, Context context) {
        // File flag false, server flag true: user events are not written to the log file by this
        // entry.
        LogEntry logEntry = ((DefaultLogConfig) LogDispatcher.getLogConfig()).createLogEntry(message, getTag(), level, false, true, null, LogChannel.USER, null);
        LogDispatcher.log(logEntry, LogChannel.USER, context);
    }

    /**
     * Logs the given message as user event.
     *
     * @param message The message to log
     * @param context The current context of an activity
     */
    public static void logUserEvent(String message, Context context) {
        LogEntry logEntry = ((DefaultLogConfig) LogDispatcher.getLogConfig()).createLogEntry(message, getTag(), Log.INFO, false, true, null, LogChannel.USER, null);
        LogDispatcher.log(logEntry, LogChannel.USER, context);
    }

    public static void sendCachedLogsToBackend(Context context) {
        final File logfile = getLogCacheFile();
        // Skips the send unless the cache file is non-empty and there is a network connection.
        // sendLogFileToBackend repeats the file checks itself.
        if (logfile.exists() && logfile.length() > 0 && NetworkUtils.hasNetworkConnection(context)) {
            // send all data of the logfile to the backend
            sendLogFileToBackend(logfile, context);
        }
    }

    /**
     * Static synchronized, so the sendingLogs check and the whole file read run under the class
     * lock. The flag is reset later from the backend callbacks, through logSendEnded under the
     * same lock.
     */
    public static synchronized void sendLogFileToBackend(final File logfile, Context context) {
        if (sendingLogs) {
            logDevDebug("Already sending logfile.");
            return;
        }

        // On a missing, empty or null file, a null context or an unauthenticated user, this
        // returns before reading. The file is left untouched for a later attempt.
        if (logfile == null || !logfile.exists() || logfile.length() == 0 || context == null) {
            return;
        }

        AndroidUser androidUser = AndroidBackend.getInstance(context).getAndroidUser();
        if (androidUser.getAuthenticationStatus() != AndroidUser.AuthenticationStatus.AUTHENTICATED) {
            return;
        }

        // split the content of the logfile into system events and user events
        final StringBuilder systemEventLogLines = new StringBuilder("[");
        // Each collected line is followed by ", ". The system array is closed by the trailing
        // limit entry and the user array by trimming, so neither JSON array ends in a comma.
        final StringBuilder userEventLogLines = new StringBuilder("[");
        BufferedReader br = null;
        FileWriter tempFileWriter = null;
        File tempFile = null;

        // the maximum amount of bytes to read from file for avoiding an OutOfMemoryError when sending the logs to the backend
        long maxInBytesForCaseOfHighFrequentLogging = Math.min(Runtime.getRuntime().freeMemory() / 4, 2097152); // 2MB or available memory / 4
        // Counts the characters of each line taken, without line separators. The limit above is
        // min(freeMemory / 4, 2 MB). For example, 4 MB free gives a 1 MB limit, and 16 MB free
        // gives 4 MB, capped at 2 MB.
        int readBytes = 0;

        try {
            String currentLine;
            br = new BufferedReader(new FileReader(logfile));
            // The temp file exists only when the log file is larger than the limit. The lines left
            // over after the limit go into it, so they can be restored once the send completes.
            if (logfile.length() > maxInBytesForCaseOfHighFrequentLogging) {
                tempFile = new File(logfile.getPath() + ".temp");
                tempFileWriter = new FileWriter(tempFile);
            }
            while ((currentLine = br.readLine()) != null) {
                // The limit is checked before a line is added, so the last line taken can push
                // readBytes past it. For example, with a 1000 limit and 990 read, a 50 character
                // line is still sent, giving 1040. Empty lines are never sent. They are kept in
                // the temp file only if one exists, and otherwise they are dropped.
                if (readBytes >= maxInBytesForCaseOfHighFrequentLogging || currentLine.isEmpty()) {
                    if (tempFileWriter != null) {
                        tempFileWriter.append(currentLine).append(System.getProperty("line.separator"));
                    }
                    continue;
                }
                // A line counts as a system event only if it contains "channel":"system" (the enum
                // name lowercased with the default locale). Every other line is treated as a user
                // event.
                if (currentLine.contains("\"channel\":\"" + LogChannel.SYSTEM.name().toLowerCase(Locale.getDefault()) + "\"")) {
                    systemEventLogLines.append(currentLine).append(", ");
                } else {
                    userEventLogLines.append(currentLine).append(", ");
                }
                readBytes += currentLine.length();
            }
        } catch (OutOfMemoryError e) {
            // Keeps going with whatever lines were collected before memory ran out. An IOException
            // below aborts the whole send instead.
            logDevError("Logfile is too big. Sending only a part of it.", null);
        } catch (IOException e) {
            logDevError("An error occurred while reading from the logfile to send it to the backend.", e);
            sendingLogs = false;
            return;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    logDevError("Could not close log file reader: ", e);
                }
            }
            if (tempFileWriter != null) {
                try {
                    tempFileWriter.close();
                } catch (IOException e) {
                    logDevError("Could not close temp log file writer: ", e);
                }
            }
        }

        // A length of 1 means only the opening "[" is there, so nothing was collected.
        final boolean sendsSystemLogs = systemEventLogLines.length() > 1;
        pendingLogSends = (sendsSystemLogs ? 1 : 0) + (userEventLogLines.length() > 1 ? 1 : 0);
        sendingLogs = pendingLogSends > 0;

        if (sendsSystemLogs) {
            // system logs are sent to their own endpoint
            LogEntry limitLogEntry = null;
            // The note appended here becomes the last element of the array. It states how much was
            // sent, for example "Sending 2097152 out of 3000000 bytes".
            if (logfile.length() > maxInBytesForCaseOfHighFrequentLogging) {
                limitLogEntry = new LogEntry("Sending " + readBytes + " out of " + logfile.length() + " bytes from file " +
                        "because max amount of read bytes is " + maxInBytesForCaseOfHighFrequentLogging
                        + ". All remaining file data will be send later", "GR::MyLog", Log.INFO,
                        false, false, null, LogChannel.SYSTEM, null);
            } else {
                limitLogEntry = new LogEntry("Sending all logs from file", "GR::MyLog", Log.INFO,
                        false, false, null, LogChannel.SYSTEM, null);
            }
            systemEventLogLines.append(limitLogEntry.asString()).append("]");
            JsonEntity logEntityJson = new JsonEntity(systemEventLogLines.toString(), "UTF-8");
            // Effectively final copy so the callback can reach the temp file. It stays null when
            // the file was under the limit.
            final File finalTempFile = tempFile;
            AndroidBackend.getInstance(context).sendDataJson(context, "/api/mobile/log-system", logEntityJson, new AuthCallback() {
                @Override
                public final void onError(int statusCode, int errorCode, Exception e) {
                    logDevError("An error occurred while sending the system logs from the logfile " + logfile + " to backend: ", e);
                    // Only a 400 with the DECODER error code clears the file. Any other error
                    // leaves the file as it is, to be sent again next time.
                    if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST && errorCode == BackendException.ErrorType.DECODER.getCode()) {
                        // corrupt logfile - delete logs to let it work again
                        clearLogFile(logfile);

                        // restore the unsent remainder from the temp file
                        replaceWithTemp(logfile);
                    }
                    logSendEnded();
                }

                @Override
                public final void onSuccess(int statusCode, JSONObject result) {
                    logDevDebug("Successfully sent the system logs from the logfile " + logfile + " to backend (code " + statusCode + ", JSONObject " + result + ")");
                    // Clearing comes first, because replaceWithTemp then overwrites the same file
                    // with the lines past the limit.
                    clearLogFile(logfile);

                    // restore the unsent remainder from the temp file
                    replaceWithTemp(logfile);
                    logSendEnded();
                }

                private void clearLogFile(File logFile) {
                    PrintWriter printWriter = null;
                    try {
                        // Opening a PrintWriter on the file truncates it to zero length. Deleting
                        // and recreating the file is used only if that open fails.
                        printWriter = new PrintWriter(logFile);
                    } catch (FileNotFoundException e) {
                        logDevError("Could not delete contents of logfile " + logFile + ": ", e);
                        if (logFile.delete()) {
                            logDevInfo("The logfile has been deleted to clear it.");
                            try {
                                boolean fileCreated = logFile.createNewFile();
                                if (!fileCreated) {
                                    logDevError("Could not create the logfile after deleting.", null);
                                }
                            } catch (IOException e1) {
                                logDevError("Could not create the logfile after deleting it: ", e1);
                            }
                        } else {
                            logDevInfo("The logfile was not deleted for clearing the contents.");
                        }
                    } finally {
                        if (printWriter != null) {
                            printWriter.close();
                        }
                    }
                }

                private void replaceWithTemp(File logfile) {
                    if (finalTempFile != null) {
                        // copy temp logs in temp file to original logfile
                        FileChannel source = null;
                        FileChannel destination = null;
                        try {
                            source = new FileInputStream(finalTempFile).getChannel();
                            // FileOutputStream truncates the log file, then the whole temp content
                            // is copied in starting at position 0.
                            destination = new FileOutputStream(logfile).getChannel();
                            destination.transferFrom(source, 0, source.size());
                        } catch(IOException e) {
                            logDevError("Could not copy data from temp file", e);
                        } finally {
                            try {
                                if (source != null) {
                                    source.close();
                                }
                            } catch (IOException e) {
                                logDevError("Could not close source file channel", null);
                            }
                            try {
                                if (destination != null) {
                                    destination.close();
                                }
                            } catch (IOException e) {
                                logDevError("Could not close destination file channel", null);
                            }

                            // Runs in finally, so the temp file is deleted even when the copy
                            // failed, and in that case its lines are lost.
                            boolean deleted = finalTempFile.delete();
                            if (!deleted) {
                                logDevError("Could not delete temporary file", null);
                            }
                        }
                    }
                }
            });
        }

        if (userEventLogLines.length() > 1) {
            // Trims the separator left after the last line. For example, "[a, b, " becomes "[a, b"
            // before "]" is appended.
            if (userEventLogLines.charAt(userEventLogLines.length()-2) == ',' && userEventLogLines.charAt(userEventLogLines.length()-1) == ' ') {
                // delete previous chars for avoiding an empty entry at the end of the json array
                userEventLogLines.setLength(userEventLogLines.length()-2);
            }
            userEventLogLines.append("]");
            JsonEntity logEntityJson = new JsonEntity(userEventLogLines.toString(), "UTF-8");
            sendingLogs = true;
            // This callback works on the same log file as the system one, so it clears the file
            // only when no system logs were sent: otherwise the system callback alone decides on
            // the file. The last callback to finish resets sendingLogs.
            AndroidBackend.getInstance(context).sendDataJson(context, "/api/mobile/log", logEntityJson, new AuthCallback() {
                @Override
                public final void onError(int statusCode, int errorCode, Exception e) {
                    logDevError("An error occurred while sending the user events from the logfile " + logfile + " to backend: ", e);
                    // Same rule as for system logs when none were sent: the file is cleared only on
                    // a 400 with the DECODER code. Unlike the system callback, no temp file is
                    // restored here.
                    if (!sendsSystemLogs && statusCode == HttpURLConnection.HTTP_BAD_REQUEST && errorCode == BackendException.ErrorType.DECODER.getCode()) {
                        // corrupt logfile - delete logs to let it work again
                        clearLogFile(logfile);
                    }
                    logSendEnded();
                }

                @Override
                public final void onSuccess(int statusCode, JSONObject result) {
                    logDevDebug("Successfully sent the user events from the logfile " + logfile + " to backend (code " + statusCode + ", JSONObject " + result + ")");
                    if (!sendsSystemLogs) {
                        clearLogFile(logfile);
                    }
                    logSendEnded();
                }

                private void clearLogFile(File logFile) {
                    PrintWriter printWriter = null;
                    try {
                        printWriter = new PrintWriter(logfile);
                    } catch (FileNotFoundException e) {
                        logDevError("Could not delete contents of logfile " + logfile + ": ", e);
                        if (logFile.delete()) {
                            logDevInfo("The logfile has been deleted to clear it.");
                            try {
                                boolean fileCreated = logFile.createNewFile();
                                if (!fileCreated) {
                                    logDevError("COuld not create the logfile after deleting.", null);
                                }
                            } catch (IOException e1) {
                                logDevError("Could not create the logfile after deleting it: ", e1);
                            }
                        } else {
                            logDevInfo("The logfile was not deleted for clearing the contents.");
                        }
                    } finally {
                        if (printWriter != null) {
                            printWriter.close();
                        }
                    }
                }
            });
        }
    }

    /**
     * Called by each backend callback of a log send when it ends; the last one clears sendingLogs.
     */
    private static synchronized void logSendEnded() {
        pendingLogSends--;
        if (pendingLogSends == 0) {
            sendingLogs = false;
        }
    }

    /**
     * Appends "AQT::" to the existing tag prefix and turns off file logging. This uses the same
     * one-shot configApplied flag as loadConfig.
     */
    public static void setAqtConfig(Context context) {
        if (context != null) {
            if (!configApplied) {
                LogConfig logConfig = LogDispatcher.getLogConfig();
                logConfig.setLogTagPrefix(logConfig.getLogTagPrefix() + "AQT::");
                logConfig.setDefaultLogToFile(false);
                configApplied = true;
            }
        }
    }

    public static void userEventToFirebase(String event, Context context) {
        // Null context or null event is ignored and nothing is sent.
        if (context != null && event != null) {
            // prepare message for firebase by stripping out unwanted matches
            String fbEvent = event.replace(".", "_")
                    .replace("class", "")
                    .replace("de_miralor_", "")
                    .replace("fitplay_", "")
                    .replace("applike_", "")
                    .replace("fragments_", "")
                    .replace("MainActivity_", "")
                    .replace("profile_", "")
                    .replace("verification_request_dialog", "verify_email_dialog")
                    .replace(" ", "");
            // The event is logged with an empty Bundle, so it carries no parameters.
            Bundle bundle = new Bundle();
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.logEvent(fbEvent, bundle);
        }
    }

    /**
     * Logs the given message as verbose
     *
     * @param message the message to log
     */
    public static void verbose(String message) {
        LogDispatcher.verbose(message);
    }

    /**
     * Logs the given message and throwable as verbose
     *
     * @param message   the message to log
     * @param throwable the throwable to log in addition to the given message
     */
    public static void verbose(String message, Throwable throwable) {
        LogDispatcher.verbose(message, throwable);
    }

    /**
     * Logs the given message as warning.
     *
     * @param message the message to log as warning
     */
    public static void warn(String message) {
        LogDispatcher.warn(message);
    }

    /**
     * Logs the given message and throwable as warning
     *
     * @param message   the message to log as warning
     * @param throwable the throwable to log in addition to the given message
     */
    public static void warn(String message, Throwable throwable) {
        LogDispatcher.warn(message, throwable);
    }

    /**
     * Logs the given message, throwable and user's email as wtf (what a terrible failure) log entry.
     *
     * @param message   the message to log
     * @param userEmail the user's email attached to the log entry
     * @param throwable the throwable to log in addition to the given message
     * @param context   the current context of an activity
     */
    public static void wtf(String message, String userEmail, Throwable throwable, Context context) {
        final DefaultLogConfig logConfig = (DefaultLogConfig) LogDispatcher.getLogConfig();
        // Same as error with a user email, but at Log.ASSERT. File and server flags come from the
        // config defaults.
        LogEntry logEntry = logConfig.createLogEntry(message, getTag(), Log.ASSERT, logConfig.isDefaultLogToFile(),
                logConfig.isDefaultLogToServer(), throwable, LogChannel.SYSTEM, userEmail);
        LogDispatcher.log(logEntry, context);
    }
    
    /**
     * Logs the given message and throwable as wtf (what a terrible failure) log entry.
     *
     * @param message   the message to log
     * @param throwable the throwable to log in addition to the given message
     * @param context   the current context of an activity
     */
    public static void wtf(String message, Throwable throwable, Context context) {
        LogDispatcher.wtf(message, throwable, context);
    }
}
