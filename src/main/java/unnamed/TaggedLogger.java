/*
 * Writes to android.util.Log under one tag, with an optional bracketed prefix before every
 * message. The minimum enabled level is computed once at construction, so later changes to the
 * tag's log settings are not seen. Verbose and debug consult that minimum, while info, warn and
 * wtf always log.
 */
package unnamed;

import android.support.annotation.Nullable;
import android.util.Log;

public final class TaggedLogger {
  private final String prefix;
  private final String tag;
  private final TagLogger logger;
  private final int logLevel;

  private TaggedLogger(String tag, String prefix) {
    this.prefix = prefix;
    this.tag = tag;
    this.logger = new TagLogger(this.tag);
    this.logLevel = computeLogLevel();
  }

  public TaggedLogger(String tag, String... messages) {
    this(tag, joinMessages(messages));
  }

  // Lowest level from VERBOSE (2) up to ASSERT (7) that is loggable for the tag
  private final int computeLogLevel() {
    int level = Log.VERBOSE;
    // If no level is loggable, the loop ends at ASSERT + 1 (8), so isLoggable below is false for
    // every level.
    while (Log.ASSERT >= level &&
        !Log.isLoggable(this.tag, level)) {
      level++;
    }
    return level;
  }

  private final String formatMessage(String message, @Nullable Object[] args) {
    String msg;
    // Formats only when arguments are given, so a message containing % is printed as-is without
    // them.
    if ((args == null) || (args.length <= 0)) {
      msg = message;
    } else {
      msg = String.format(message, args);
    }
    return this.prefix.concat(msg);
  }

  private static String joinMessages(String... messages) {
    if (messages.length == 0) {
      return "";
    }
    StringBuilder ret = new StringBuilder();
    ret.append('[');
    for (String msg : messages) {
      // A length above 1 means something follows the opening bracket, so a comma goes before every
      // message but the first; for example, ("a", "b") gives "[a,b] ".
      if (ret.length() > 1) {
        ret.append(",");
      }
      ret.append(msg);
    }
    ret.append(']').append(' ');
    return ret.toString();
  }

  private final boolean isLoggable(int level) {
    // Higher levels are more severe, so a level passes when it is at or above the minimum; for
    // example, with minimum INFO (4), debug (3) and verbose (2) are dropped.
    return this.logLevel <= level;
  }

  public final void wtf(String format, Throwable throwable, @Nullable Object... args) {
    Log.wtf(this.tag, formatMessage(format, args), throwable);
  }

  public final void verbose(String format, @Nullable Object... args) {
    if (isLoggable(Log.VERBOSE)) {
      Log.v(this.tag, formatMessage(format, args));
    }
  }

  public final void debug(String format, @Nullable Object... args) {
    if (isLoggable(Log.DEBUG)) {
      Log.d(this.tag, formatMessage(format, args));
    }
  }

  public final void logWtf(Throwable throwable) {
    Log.wtf(this.tag, throwable);
  }

  public final void info(String format, @Nullable Object... args) {
    Log.i(this.tag, formatMessage(format, args));
  }

  public final void warn(String format, @Nullable Object... args) {
    Log.w(this.tag, formatMessage(format, args));
  }
}
