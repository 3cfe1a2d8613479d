package unnamed;

import android.support.annotation.Nullable;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Class required to set up the list of the promoted apps.
 *
 */
public final class PromotedApp implements Serializable {

    /**
     * Register event if a booking was done.
     */
    public static final String ACTION_USAGE_BOOKING_EVENT = "de.miralor.aqttest.USAGE_BOOKING_EVENT";

    /**
     * Cumulated playing seconds column.
     */
    public static final String C_PLAYED_SECONDS = "playedSecondsCum";

    /**
     * Current level column.
     */
    public static final String C_CURRENT_LEVEL = "currentLevel";

    /**
     * Current level time column.
     */
    public static final String C_CURRENT_LEVEL_TIME = "currentLevelTime";

    /**
     * Maximum level column.
     */
    public static final String C_MAX_LEVEL = "maxLevel";

    /**
     * Maximum level time column.
     */
    public static final String C_MAX_LEVEL_TIME = "maxLevelTime";

    /**
     * Last booking time column.
     */
    public static final String C_LAST_BOOKING_TIME = "lastBookingTime";

    /**
     * If the app is really installed.
     */
    public static final String C_IS_INSTALLED = "isInstalled";

    /**
     * App id column.
     */
    public static final String C_APP_ID = "appId";

    /**
     * If the candidate was created.
     */
    public static final String C_CANDIDATE_DATE = "candidateDate";

    /**
     * What a candidate is.
     */
    public static final int CANDIDATE = 0;

    /**
     * What an installed app is.
     */
    public static final int INSTALLED = 1;

    /**
     * A not installed app.
     */
    public static final int NOT_INSTALLED = 2;
    /**
     * The current app string of the promoted app.
     */
    private String appId = ""; 
    /**
     * App seconds played cumulated.
     */
    private long playedSecs = 0; 
    
    /**
     * App time in ms last saved.
     */
    private long lastTimeBooked = 0;

    /**
     *  The maximum level.
     */
    private int maxLevel = 0; 
    /**
     * The current level.
     *
     */
    private int currentLevel = 0;
    /**
     * The time of the maximum level.
     */
    private int maxLevelTime = 0; 
    /**
     * The time of the current level.
     */
    private int currentLevelTime = 0;
    /**
     * Installation state of the app.
     */
    private int installed = 0;

    /**
     * When the app was added as a candidate.
     */
    private String candidateDate = null;

    /**
     * getter method for getAppId
     * ({@link PromotedApp#appId}).
     *
     * @return the promoted app id
     */
    public final String getAppId() {
        // Defaults to an empty string, not null, until setAppId is called.
        return appId;
    }


    /**
     * Returns the string representation of the date if the app was added as a candidate.
     * @return the candidate date representation.
     */
    @Nullable
    public final String getCandidateDate() {
        // Stays null until one of the setCandidateDate overloads is called. The String overload
        // stores its argument unchecked.
        return candidateDate;
    }


    /**
     * getter method for getCurrentLevel
     * ({@link PromotedApp#currentLevel}).
     * @return the current level
     */
    public final int getCurrentLevel() {
        return currentLevel;
    }


    /**
     * getter method for getCurrentLevelTime
     * ({@link PromotedApp#currentLevelTime}).
     * @return the current level time
     */
    public final int getCurrentLevelTime() {
        return currentLevelTime;
    }


    /**
     * getter method for getLastTimeBooked
     * ({@link PromotedApp#lastTimeBooked}).
     * @return the last time booked
     */
    public final long getLastTimeBooked() {
        // Milliseconds, per the field comment. It is stored in a BIGINT column.
        return lastTimeBooked;
    }


    /**
     * getter method for getMaxLevel
     * ({@link PromotedApp#maxLevel}).
     *
     * @return the maximum level
     */
    public final int getMaxLevel() {
        return maxLevel;
    }

    /**
     * getter method for getMaxLevelTime
     * ({@link PromotedApp#maxLevelTime}).
     * @return the maximum level time
     */
    public final int getMaxLevelTime() {
        return maxLevelTime;
    }


    /**
     * getter method for getParsedCandidateDate.
     * @return The candidate date object: null, if the date was not yet added or cannot be parsed.
     */
    @Nullable
    public final Date getParsedCandidateDate() {
        // A candidate date that was never set returns null without trying to parse.
        if (candidateDate == null) {
            return null;
        }
        final Date date;
        try {
            // Uses the same pattern and locale as setCandidateDate(Date), so values written there
            // parse back. The default time zone is used, and precision is whole minutes.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(candidateDate);
        } catch (final ParseException e) {
            // Strings that do not fit the pattern also yield null, so callers cannot tell "unset"
            // from "unreadable".
            return null;
        }
        return date;
    }
    /**
     * getter method for getPlayedSecs
     * ({@link PromotedApp#playedSecs}).
     * @return total play time for the app
     */
    public final long getPlayedSecs() {
        // Seconds, unlike lastTimeBooked, which is in milliseconds.
        return playedSecs;
    }

    /**
     * getter method for isInstalled
     * ({@link PromotedApp#installed}).
     * @return if app installed
     */
    public final int isInstalled() {
        // Returns the stored int state, not a boolean. getAllPromotedApps filters this column only
        // on the values 0 and 1.
        return installed;
    }

    /**
     * setter method for setAppId
     * ({@link PromotedApp#appId}).
     * @param arg the appId to set
     */
    public final void setAppId(final String arg) {
        this.appId = arg;
    }


    /**
     * Sets the date as a string formatted.
     * @param arg 
     *        The date as a valid string representation
     */
    public final void setCandidateDate(final String arg) {
        this.candidateDate = arg;
    }


    /**
     * Sets the date as a datetime, formatted as "yyyy-MM-dd HH:mm".
     * @param arg
     *         The date to format.
     */
    public final void setCandidateDate(final Date arg) {
        // Seconds and milliseconds are dropped. The default time zone is used, matching
        // getParsedCandidateDate.
        this.candidateDate = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(arg);
    }


    /**
     * setter method for setCurrentLevel
     * ({@link PromotedApp#currentLevel}).
     * @param arg the booking level to set
     */
    public final void setCurrentLevel(final int arg) {
        this.currentLevel = arg;
    }


    /**
     * setter method for setCurrentLevelTime
     * ({@link PromotedApp#currentLevelTime}).
     * @param arg the booking level time to set
     */
    public final void setCurrentLevelTime(final int arg) {
        this.currentLevelTime = arg;
    }

    /**
     * setter method for setInstalled
     * ({@link PromotedApp#installed}).
     * @param arg the installed tag to set
     */
    public final void setInstalled(final int arg) {
        // Any int is accepted. Rows holding values other than 0 or 1 are never returned by the
        // promoted-app queries.
        this.installed = arg;
    }


    /**
     * setter method for setLastTimeBooked
     * ({@link PromotedApp#lastTimeBooked}).
     * @param arg the last time booked in ms
     */
    public final void setLastTimeBooked(final long arg) {
        this.lastTimeBooked = arg;
    }

    /**
     * setter method for setMaxLevel
     * ({@link PromotedApp#maxLevel}).
     * @param arg the maximum level
     */
    public final void setMaxLevel(final int arg) {
        this.maxLevel = arg;
    }


    /**
     * setter method for setMaxLevelTime
     * ({@link PromotedApp#maxLevelTime}).
     * @param arg the maximum level time
     */
    public final void setMaxLevelTime(final int arg) {
        this.maxLevelTime = arg;
    }


    /**
     * setter method for setPlayedSecs
     * ({@link PromotedApp#playedSecs}).
     * @param arg the playing seconds
     */
    public final void setPlayedSecs(final long arg) {
        this.playedSecs = arg;
    }
}
