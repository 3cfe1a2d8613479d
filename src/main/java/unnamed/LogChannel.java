/*
 * Decides which backend endpoint a log entry is sent to.
 */
package unnamed;

/**
 * Channel of a log entry: system logs and user events are sent to different backend endpoints.
 */
public enum LogChannel {
    SYSTEM,
    USER
}
