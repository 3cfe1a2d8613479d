package unnamed;

import java.io.Serializable;

/**
 * Serializable of an entry from the database (usage time of an app).
 * This class can also be used if we just have knowledge on the app and the usage time, but no specific start and stop values for the app view.
 */
public final class AppUsageEntry implements Serializable{
     /**
     * Column index.
     */
    public static final int COLUMN_INDEX_APP_ID = 0;
    /**
     * Column index.
     */
    public static final int COLUMN_INDEX_START = 1;
    /**
     * Column index.
     */
    public static final int COLUMN_INDEX_STOP = 2;
   /**
     *  Start time column.
     */
    public static final String C_START = "start";
    /**
     * Stop time column.
     */
    public static final String C_STOP = "stop";
    /**
     * App name column.
     */
    public static final String C_APP_ID = "app_id";
    /**
     *  Start time of the usage.
     */
    private long start; 
    /**
     *  Stop time of the usage.
     */
    private long stop; 
     /**
     *  The appString as accessible in the apps intent.
     */
    private final String appString;
    /**
     * diff total amount spent using the app.
     */
    private long diffCum;
     /**
     * Constructor to be used when just start and stop are known.
     * @param appStringArg The appString as accessible in the apps intent
     * @param startArg start time for this entry.
     * @param stopArg stop time for this entry.
     */
    public AppUsageEntry(final String appStringArg, final long startArg, final long stopArg) {    
        super();
        // diffCum stays 0, so getDiffCum derives the length from stop - start.
        this.appString = appStringArg;
        this.start = startArg;
        this.stop = stopArg;
    } 
    
     /**
     * Constructor with an explicit total usage amount.
     * @param appStringArg The appString as accessible in the apps intent
     * @param startArg start time for this entry.
     * @param stopArg stop time for this entry.
     * @param diffCumArg total amount spent using the app.
     */
    public AppUsageEntry(final String appStringArg, final long startArg, 
            final long stopArg, final long diffCumArg) {
        super();
        this.appString = appStringArg;
        this.start = startArg;
        this.stop = stopArg;
        // Passing 0 for diffCumArg behaves exactly like the three-argument constructor.
        this.diffCum = diffCumArg;
    }
    
    /**
     * Two objects are identical if the app strings are identical.
     * @param o The obect
     * @return True on equals, otherwise false
     */
    @Override
    public final boolean equals(final Object o) {
        // Only appString counts, so entries of the same app with different times are equal. A set
        // keeps one entry per app.
        final boolean result;
        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else {
            final AppUsageEntry that = (AppUsageEntry) o;
            if (appString != null) {
                result = appString.equals(that.appString);
            } else {
                // Two entries with null app strings are equal, matching hashCode returning 0 for
                // both.
                result = (that.appString == null);
            }
        }
        return result;
    }
    
    /**
     * getter method for getAppString
     * ({@link AppUsageEntry#appString}).
     *
     * @return the appString
     */
    public final String getAppString() {
        return appString;
    }
    
    /**
     * If the diffcum value is not set (zero),
     * then the difference of stop and start is used.
     *
     * @return the diffCum
     */
    public final long getDiffCum() {
        final long diffTmp;
        // Zero means "not set", so an explicit total of 0 cannot be kept. Example: start 1000,
        // stop 4000 gives 3000 with diffCum 0, but 500 with diffCum 500.
        if (diffCum != 0) {
            diffTmp = diffCum;
        } else {
            // Negative when stop is before start. The result is in the same unit as start and
            // stop.
            diffTmp = stop - start;
        }
        return diffTmp;
    }
    
    /**
     * getter method for getStart
     * ({@link AppUsageEntry#start}).
     * @return the start
     */
    public final long getStart() {
        return start;
    }
    
    /**
     * getter method for getStop
     * ({@link AppUsageEntry#stop}).
     * @return the stop
     */
    public final long getStop() {
        return stop;
    }
    
    /**
     * A string hashcode method.
     * @return the current hashcode
     */
    @Override
    public final int hashCode() {
        // A null appString hashes to 0, consistent with equals treating two nulls as equal.
        int result = 0;
        if (appString != null) {
            result = appString.hashCode();
        }
        return result;
    }
    
    /**
     * setter method for setDiffCum
     * ({@link AppUsageEntry#diffCum}).
     *
     * @param arg the diffCum to set
     */
    public final void setDiffCum(final long arg) {
        this.diffCum = arg;
    }
    
    /**
     * setter method for setStart
     * ({@link AppUsageEntry#start}).
     * @param arg the start to set
     */
    public final void setStart(final long arg) {
        this.start = arg;
    }
    
    /**
     * setter method for setStop
     * ({@link AppUsageEntry#stop}).
     * @param arg the stop to set
     */
    public final void setStop(final long arg) {
        this.stop = arg;
    }
    
    /**
     * Stringification.
     * @return a string representation of this class
     */
    @Override
    public final String toString() {
        // The app string is not printed. diff shows the derived value from getDiffCum.
        return "AQTAppUsageEntity{"
                + "start=" + start 
                + ", stop=" + stop
                + ", diff=" + getDiffCum() + "}";
    }
}
