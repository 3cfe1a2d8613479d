/*
 * Process-wide first-in, first-out queue of log text. push appends a message stamped with the
 * current time in epoch milliseconds; pop removes and returns the oldest one, or null when the
 * queue is empty.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class LogBuffer {

    public static final class LogMessage {
        private String msg;
        private long timestamp;

        public LogMessage(String msg) {
            this.msg = msg;
            this.timestamp = new Date().getTime();
        }

        public final String getMsg() {
            return msg;
        }

        public final long getTimestamp() {
            return timestamp;
        }
    }

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static LogBuffer instance = new LogBuffer();

    private LogBuffer() {
    }

    public static LogBuffer getInstance() {

        return instance;
    }

    List<LogMessage> messages = new ArrayList<>();

    public final LogMessage pop() {
        if (messages.size() == 0) return null;

        LogMessage message = messages.get(0);
        messages.remove(0);
        return message;
    }

    public final void push(String msg) {
        messages.add(new LogMessage(msg));
    }
}
