/*
 * Reads backend configuration values through AppPreferences.getConfiguration and converts them to
 * typed values. getInt passes its default as a string, so a missing key parses back to the
 * default, and an unparsable value also yields it. getBoolean returns the default only for a
 * missing key; otherwise only "true" (in any case) or "1" count as true. The public getters just
 * pair a key with one of these conversions or pass the raw string through.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Typed access to the backend configuration, which BackendLoader stores as strings under the
 * backend's keys. Each getter returns the given (or a fixed) default when the key was not sent or
 * its value does not parse.
 */
public final class AffiliateStats {
    private static final String KEY_USER_APPS_INCREASE_INTERVAL = "user.apps.increase.interval";
    private static final String KEY_USER_APPS_UPDATE_DAYTIME = "user.apps.update.daytime";
    private static final String KEY_USER_APPS_USAGE_ALL = "user.apps.usage.all";
    private static final String KEY_USER_FRAUD_DETECT_ACTIVE = "user.fraud.detect.active";
    private static final String KEY_USER_NOTIFICATION_FORWARD = "user.notification.forward";
    private static final String KEY_DEVICE_CONFIGURATION_USAGE_STATS_MANAGER = "device.configuration.usagestatsmanager";
    private static final String KEY_AFFILIATE_COINS_RECRUITMENT = "affiliate.coins.recruitment";
    private static final String KEY_AFFILIATE_PERCENTAGE_USER = "affiliate.percentage.user";
    private static final String KEY_AFFILIATE_PERCENTAGE_FRIEND = "affiliate.percentage.friend";
    private static final String KEY_RATING_LINK = "rating.link";

    private AffiliateStats() {
    }

    /**
     * Raw access for keys without a typed getter; the value is neither trimmed nor parsed here.
     */
    public static String getConfigurationValueForName(Context context, String name, String defaultValue) {
        return AppPreferences.getConfiguration(context, name, defaultValue);
    }

    private static int getInt(Context context, String key, int defaultValue) {
        try {
            // Example: " 12 " trims to 12, while "12.5" or a value outside the int range throws
            // NumberFormatException and gives the default.
            return Integer.parseInt(getConfigurationValueForName(context, key, String.valueOf(defaultValue)).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * "true" or "1" count as true, any other value as false.
     */
    private static boolean getBoolean(Context context, String key, boolean defaultValue) {
        String value = getConfigurationValueForName(context, key, null);
        // Examples: "TRUE" and " 1 " give true, while "yes" and "0" give false even when the
        // default is true.
        return value == null ? defaultValue : "true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim());
    }

    /**
     * @return the level (android.util.Log) of messages logged without one
     */
    public static int getLogLevel(Context context) {
        // Falls back to Log.INFO when the key is missing or its value is unparsable.
        return getInt(context, AppPreferences.KEY_LOG_LEVEL, Log.INFO);
    }

    /**
     * @return the level (android.util.Log) below which log messages are dropped
     */
    public static int getMinimumLogLevel(Context context) {
        return getInt(context, AppPreferences.KEY_MINIMUM_LOG_LEVEL, Log.INFO);
    }

    public static boolean isLogToFile(Context context) {
        // Stays off unless the backend sends "true" or "1".
        return getBoolean(context, AppPreferences.KEY_DEFAULT_LOG_TO_FILE, false);
    }

    /**
     * @return the days between two increases of the games list
     */
    public static int getUserAppsIncreaseInterval(Context context, int defaultValue) {
        // A stored "7" gives 7 whatever defaultValue is; defaultValue is used only when the key is
        // missing or its value is not a whole number.
        return getInt(context, KEY_USER_APPS_INCREASE_INTERVAL, defaultValue);
    }

    /**
     * @return the time of day (HH:mm:ss) the games list grows
     */
    public static String getUserAppsUpdateDaytime(Context context, String defaultValue) {
        // Passed through as a string; the HH:mm:ss format is not checked here.
        return getConfigurationValueForName(context, KEY_USER_APPS_UPDATE_DAYTIME, defaultValue);
    }

    /**
     * The affiliate values stay strings; callers do any parsing themselves.
     */
    public static String getAffiliateCoinsRecruitment(Context context, String defaultValue) {
        return getConfigurationValueForName(context, KEY_AFFILIATE_COINS_RECRUITMENT, defaultValue);
    }

    public static String getAffiliatePercentageUser(Context context, String defaultValue) {
        return getConfigurationValueForName(context, KEY_AFFILIATE_PERCENTAGE_USER, defaultValue);
    }

    public static String getAffiliatePercentageFriend(Context context, String defaultValue) {
        return getConfigurationValueForName(context, KEY_AFFILIATE_PERCENTAGE_FRIEND, defaultValue);
    }

    /**
     * @return the store link of the rating dialog, null when the backend sent none
     */
    public static String getRatingLink(Context context) {
        // Null is passed as the default, which is how "none sent" reaches the caller.
        return getConfigurationValueForName(context, KEY_RATING_LINK, null);
    }

    public static boolean isDeviceConfigurationUsageStatsManager(Context context, boolean defaultValue) {
        // The boolean getters use the caller's default only for a missing key; a value that is
        // present but not recognised gives false.
        return getBoolean(context, KEY_DEVICE_CONFIGURATION_USAGE_STATS_MANAGER, defaultValue);
    }

    public static boolean isUserAppsUsageAll(Context context, boolean defaultValue) {
        return getBoolean(context, KEY_USER_APPS_USAGE_ALL, defaultValue);
    }

    public static boolean isUserFraudDetectActive(Context context, boolean defaultValue) {
        return getBoolean(context, KEY_USER_FRAUD_DETECT_ACTIVE, defaultValue);
    }

    public static boolean isUserNotificationForward(Context context, boolean defaultValue) {
        return getBoolean(context, KEY_USER_NOTIFICATION_FORWARD, defaultValue);
    }
}
