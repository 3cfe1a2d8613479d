/*
 * Stores and reads app settings and state as key-value pairs through SharedPreferencesProvider,
 * with one static getter or setter per key and no instance state. Each setter opens an editor with
 * edit(), puts or removes a single value and finishes with either commit(context) or
 * apply(context). Each getter passes the context, a key and a default, and the default comes back
 * when nothing is stored under that key. Some defaults come from the caller and others are fixed
 * in code. The key strings are what tie the methods together: any two methods that use the same
 * key read and write the same stored entry.
 */
package unnamed;

import android.content.Context;

import de.miralor.applike.utils.contentprovider.SharedPreferencesProvider;

/**
 * The class is final and has only static members. Every method takes a Context because the
 * provider needs one on each read and each write.
 */
public final class AppPreferences {
    // Logging stuff
    public static final String KEY_MINIMUM_LOG_LEVEL = "log.level.minimum";
    /**
     * These four logging keys are public, unlike the others. This class only writes them, through
     * the four log setters below, and has no getters for them.
     */
    public static final String KEY_LOG_LEVEL = "log.level";
    public static final String KEY_DEFAULT_LOG_TO_BACKEND = "log.to.backend";
    public static final String KEY_DEFAULT_LOG_TO_FILE = "log.to.file";

    /**
     * This key holds an int. It is kept apart from KEY_LAST_APP_VERSION (also an int) and from
     * KEY_DATA_VERSION (a String), so the three values never overwrite one another.
     */
    private static final String KEY_CURRENT_VERSION = "current_version";

    //DEVICE TYPE
    private static final String KEY_DEVICE_TYPE = "device_type";

    // PREFERENCES
    private static final String KEY_CAMPAIGN_NAME = "campaign_name";
    /**
     * The key strings are the names under which values sit in storage. Changing the text of one
     * leaves the values already saved under the old text out of reach, and the getter falls back
     * to its default.
     */
    private static final String KEY_CAMPAIGN_TRACKING_CONTENT = "campaign_tracking_content";
    private static final String KEY_USER_HAS_RATED = "user_has_rated";
    /**
     * The data version is stored as a String, not a number. Any comparison of versions is left to
     * the caller.
     */
    private static final String KEY_DATA_VERSION = "data_version";

    private static final String KEY_AFFILIATE_AD = "affiliate_advertisement";

    /**
     * This key is read with a fixed default of 0 and written with apply rather than commit.
     */
    private static final String KEY_LAST_APP_VERSION = "app_last_version";

    // Usage statistics stuff
    private static final String KEY_USAGE_HISTORY_SENT = "usage_history_sent";
    private static final String KEY_LAST_APP_START = "last_app_start";

    // Referrer
    private static final String APP_REFERRER_REFERRER_INTENT = "app_referrer_intent";
    /**
     * Both referrer timestamps are stored as longs and read with a fixed default of 0.
     */
    private static final String APP_REFERRER_REFERRER_CLICK_TIMESTAMP = "app_referrer_click_timestamp";
    private static final String APP_REFERRER_REFERRER_INSTALL_BEGIN_TIMESTAMP = "app_referrer_install_begin_timestamp";

    /**
     * This single String value is read with a fixed default of the empty string.
     */
    private static final String APP_REFERRER_REFERRER_HASH_SEND = "app_referrer_hash_to_send";
    /**
     * The list key holds one String. Its getter returns the two-character text [] when nothing is
     * stored.
     */
    private static final String APP_REFERRER_REFERRER_HASH_LIST = "app_referrer_hash_list";
    private static final String APP_REFERRER_APP_IN_TESTING = "is_app_in_testing";

    /**
     * This class can only set the flag to true. Nothing here clears it.
     */
    private static final String APP_REFERRER_APP_UPDATE_FCM_TOKEN_AFTER_UPDATE = "app_updated_fcm_token_after_update";

    private static final String KEY_JWS_RESULT = "jws_result";
    /**
     * Some key strings are camelCase, as here, and others are snake_case. The exact text must stay
     * as it is for stored values to be found.
     */
    private static final String KEY_CURRENT_LEVEL = "currentLevel";

    private static final String KEY_NEXT_SURPRISE = "next_surprise";
    private static final String KEY_LAST_ACCEPTED_SUPER_LEVEL_REWARD = "last_super_level_reward";

    private static final String KEY_SHOW_START_BONUS_DIALOG = "show_start_bonus_dialog";

    private static final String KEY_LAST_LEVEL_UP = "last_level_up";
    /**
     * This key stores the int that callers pass as levelModulo. This class does no arithmetic on
     * it.
     */
    private static final String KEY_LAST_LEVEL_UP_LEVEL = "last_level_up_level";
    private static final String KEY_LAST_LEVEL_UP_TOAST = "last_level_up_toast";

    private static final String KEY_SHOW_UPGRADE_INFORMATION = "show_upgrade_information";

    private static final String KEY_LAST_WAS_GAME = "last_was_game";
    private static final String KEY_LAST_USAGE_CHECK = "last_usage_check";

    private static final String KEY_GOOGLE_TOKEN = "google_token";

    private static final String KEY_SHOW_RATING = "showRating";

    private static final String KEY_RESET_PASSWORD = "resetPassword";
    /**
     * The flag is stored as a boolean, and the caller supplies the default.
     */
    private static final String KEY_MAX_LEVEL_REACHED = "last_level_max_reached";

    private static final String KEY_HAD_FRAUD = "had_fraud";
    /**
     * This key holds a plain int counter. This class never increments it.
     */
    private static final String KEY_FRAUD_COUNT = "fraud_count";

    private static final String KEY_SCREEN_WAS_OFF = "screen_was_off";

    private static final String KEY_DAYDREAMING = "is_daydreaming";

    private static final String KEY_SHOW_NO_GAMES_DIALOG = "show_no_games_dialog";
    private static final String KEY_OFFLINE_MODE = "offline_mode";

    private static final String KEY_RESEND_REFERRER = "resend_referrer";

    private static final String KEY_PLAY_SERVICES_AVAILABLE = "play_services_available";

    private static final String KEY_IS_IN_MAIN_ACTIVITY = "is_in_main_activity";

    private static final String KEY_SERVICE_ALLOWED = "service_allowed";

    private static final String KEY_AB_ONBOARDING = "ab_onboarding_active";

    /**
     * This key text is upper-case, unlike most others. It marks a one-time step that can only be
     * set to true.
     */
    private static final String KEY_AB_FIREBASE_TEST_QUERY_ONBOARDING_1 = "AB_FIREBASE_CONFIG_QUERY_ONBOARDING_1";


    /**
     * The constant and its stored key text are used exactly as spelled. The getter returns "none"
     * when nothing is stored.
     */
    private static final String APP_UA_CAMPAING = "app_ua_campaing";


    public static void setDefaultLogToBackend(Context context, boolean logToBackend) {
        // Writes a boolean that no getter in this class reads back.
        SharedPreferencesProvider.edit().putBoolean(KEY_DEFAULT_LOG_TO_BACKEND, logToBackend).commit(context);
    }

    public static void setDefaultLogToFile(Context context, boolean logToFile) {
        SharedPreferencesProvider.edit().putBoolean(KEY_DEFAULT_LOG_TO_FILE, logToFile).commit(context);
    }

    public static void setLogLevel(Context context, int logLevel) {
        // The level is stored as the raw int passed in. This class does no range check.
        SharedPreferencesProvider.edit().putInt(KEY_LOG_LEVEL, logLevel).commit(context);
    }

    public static void setMinimumLogLevel(Context context, int minimumLogLevel) {
        // Stored separately from KEY_LOG_LEVEL, so setting one leaves the other unchanged.
        SharedPreferencesProvider.edit().putInt(KEY_MINIMUM_LOG_LEVEL, minimumLogLevel).commit(context);
    }

    public static void setCurrentVersion(Context context, int version) {
        // This setter overwrites any earlier value and finishes with commit.
        SharedPreferencesProvider.edit().putInt(KEY_CURRENT_VERSION, version).commit(context);
    }

    public static int getCurrentVersion(Context context, int defaultValue) {
        // Returns defaultValue only when nothing has been stored under KEY_CURRENT_VERSION.
        return SharedPreferencesProvider.getInt(context, KEY_CURRENT_VERSION, defaultValue);
    }

    public static void setCampaignName(Context context, String name) {
        // The name is stored exactly as passed.
        SharedPreferencesProvider.edit().putString(KEY_CAMPAIGN_NAME, name).commit(context);
    }

    public static String getCampaignName(Context context, String defaultValue) {
        // The caller picks the fallback, so different callers can see different values on a fresh
        // install.
        return SharedPreferencesProvider.getString(context, KEY_CAMPAIGN_NAME, defaultValue);
    }

    public static void setCampaignTrackingContent(Context context, String content) {
        SharedPreferencesProvider.edit().putString(KEY_CAMPAIGN_TRACKING_CONTENT, content).commit(context);
    }

    public static String getCampaignTrackingContent(Context context, String defaultValue) {
        return SharedPreferencesProvider.getString(context, KEY_CAMPAIGN_TRACKING_CONTENT, defaultValue);
    }

    public static void setDeviceType(Context context, String type) {
        // Stores the device type String as given, with no check against a set of values.
        SharedPreferencesProvider.edit().putString(KEY_DEVICE_TYPE, type).commit(context);
    }

    public static String getDeviceType(Context context, String defaultValue) {
        return SharedPreferencesProvider.getString(context, KEY_DEVICE_TYPE, defaultValue);
    }

    public static void setDataVersion(Context context, String version) {
        SharedPreferencesProvider.edit().putString(KEY_DATA_VERSION, version).commit(context);
    }

    public static String getDataVersion(Context context, String defaultValue) {
        return SharedPreferencesProvider.getString(context, KEY_DATA_VERSION, defaultValue);
    }

    public static void setShowAffiliateAd(Context context, boolean value) {
        // The flag is written with commit, like most boolean setters here.
        SharedPreferencesProvider.edit().putBoolean(KEY_AFFILIATE_AD, value).commit(context);
    }

    public static boolean getShowAffiliateAd(Context context, boolean defaultValue) {
        return SharedPreferencesProvider.getBoolean(context, KEY_AFFILIATE_AD, defaultValue);
    }

    /* USAGE HISTORY */
    public static boolean getUsageHistorySent(Context context, boolean defaultValue) {
        // Returns the caller's default until setUsageHistorySent has written a value.
        return SharedPreferencesProvider.getBoolean(context, KEY_USAGE_HISTORY_SENT, defaultValue);
    }

    public static void setUsageHistorySent(Context context, boolean wasSent) {
        SharedPreferencesProvider.edit().putBoolean(KEY_USAGE_HISTORY_SENT, wasSent).commit(context);
    }

    public static long getLastAppStart(Context context, long defaultValue) {
        // Pairs with setLastAppStart. The long is returned as stored, with no unit conversion.
        return SharedPreferencesProvider.getLong(context, KEY_LAST_APP_START, defaultValue);
    }

    public static void setLastAppStart(Context context, long time) {
        SharedPreferencesProvider.edit().putLong(KEY_LAST_APP_START, time).commit(context);
    }

    public static int getLastAppVersion(Context context) {
        // The default is fixed at 0. A stored 0 and a missing value therefore look the same to
        // callers.
        return SharedPreferencesProvider.getInt(context, KEY_LAST_APP_VERSION, 0);
    }

    public static void setLastAppVersion(Context context, int value) {
        // Finishes with apply, not commit, unlike setCurrentVersion.
        SharedPreferencesProvider.edit().putInt(KEY_LAST_APP_VERSION, value).apply(context);
    }

    public static void setConfiguration(Context context, String key, String value) {
        // The caller supplies the key, and it shares the store with the constants above. A key
        // equal to one of their strings would overwrite that entry.
        SharedPreferencesProvider.edit().putString(key, value).commit(context);
    }

    public static String getConfiguration(Context context, String key, String defaultValue) {
        // Reads any String entry by the given key. Used with a key that holds another type, the
        // result depends on the provider.
        return SharedPreferencesProvider.getString(context, key, defaultValue);
    }

    public static void setUserHasRated(Context context, boolean value) {
        // Stored with commit, and read back by getUserHasRated with the caller's default.
        SharedPreferencesProvider.edit().putBoolean(KEY_USER_HAS_RATED, value).commit(context);
    }

    public static boolean getUserHasRated(Context context, boolean defaultValue) {
        return SharedPreferencesProvider.getBoolean(context, KEY_USER_HAS_RATED, defaultValue);
    }

    public static String getReferrerHashToBeSend(Context context) {
        // The fixed default is the empty string, so callers cannot tell "never set" from an empty
        // value that was stored.
        return SharedPreferencesProvider.getString(context, APP_REFERRER_REFERRER_HASH_SEND, "");
    }

    public static void setReferrerHashToBeSend(Context context, String value) {
        // Written with apply, as are most referrer setters.
        SharedPreferencesProvider.edit().putString(APP_REFERRER_REFERRER_HASH_SEND, value).apply(context);
    }

    public static void setAppUpdatedFcmTokenAfterUpdate(Context context) {
        // Always writes true. This class offers no way to set the flag back to false.
        SharedPreferencesProvider.edit().putBoolean(APP_REFERRER_APP_UPDATE_FCM_TOKEN_AFTER_UPDATE, true).apply(context);
    }

    public static boolean getHasFCMTokenUpdatedAfterUpdate(Context context) {
        // Fixed default false, so the flag reads false until setAppUpdatedFcmTokenAfterUpdate
        // runs.
        return SharedPreferencesProvider.getBoolean(context, APP_REFERRER_APP_UPDATE_FCM_TOKEN_AFTER_UPDATE, false);
    }

    public static void addAppReferrerHash(Context context, String hash) {
        // The given string replaces the stored value whole, and nothing is appended. A caller that
        // wants to keep earlier hashes must pass all of them in one string.
        SharedPreferencesProvider.edit().putString(APP_REFERRER_REFERRER_HASH_LIST, hash).apply(context);
    }

    public static String getAppReferrerHashes(Context context) {
        // Returns [] when nothing is stored, and otherwise exactly what addAppReferrerHash last
        // wrote.
        return SharedPreferencesProvider.getString(context, APP_REFERRER_REFERRER_HASH_LIST, "[]");
    }

    public static long getReferrerInstallBeginTimestamp(Context context) {
        // Returns 0 when no timestamp is stored.
        return SharedPreferencesProvider.getLong(context, APP_REFERRER_REFERRER_INSTALL_BEGIN_TIMESTAMP, 0);
    }

    public static void setReferrerInstallBeginTimestamp(Context context, long value) {
        // The long is stored unchanged, with no unit conversion.
        SharedPreferencesProvider.edit().putLong(APP_REFERRER_REFERRER_INSTALL_BEGIN_TIMESTAMP, value).apply(context);
    }

    public static long getReferrerClickTimestamp(Context context) {
        // Fixed default 0, the same as the install-begin timestamp.
        return SharedPreferencesProvider.getLong(context, APP_REFERRER_REFERRER_CLICK_TIMESTAMP, 0);
    }

    public static void setReferrerClickTimestamp(Context context, long value) {
        SharedPreferencesProvider.edit().putLong(APP_REFERRER_REFERRER_CLICK_TIMESTAMP, value).apply(context);
    }

    public static String getAppReferrerIntentURI(Context context) {
        // Fixed default empty string. The stored text is not parsed here.
        return SharedPreferencesProvider.getString(context, APP_REFERRER_REFERRER_INTENT, "");
    }

    public static void setAppReferrerIntentURI(Context context, String value) {
        // Replaces any earlier intent text, using apply.
        SharedPreferencesProvider.edit().putString(APP_REFERRER_REFERRER_INTENT, value).apply(context);
    }

    public static void setAppInTesting(Context context, boolean value) {
        // Uses commit, while the other setters for referrer keys use apply.
        SharedPreferencesProvider.edit().putBoolean(APP_REFERRER_APP_IN_TESTING, value).commit(context);
    }

    public static boolean isAppInTesting(Context context) {
        // Fixed default false.
        return SharedPreferencesProvider.getBoolean(context, APP_REFERRER_APP_IN_TESTING, false);
    }

    public static void setJwsResult(Context context, String jwsResult) {
        // Stores the result String as passed, with no check of its format here.
        SharedPreferencesProvider.edit().putString(KEY_JWS_RESULT, jwsResult).commit(context);
    }

    public static String getJwsResult(Context context, String defaultValue) {
        return SharedPreferencesProvider.getString(context, KEY_JWS_RESULT, defaultValue);
    }

    public static void setCurrentLevel(Context context, int level) {
        // This setter overwrites the stored level with commit.
        SharedPreferencesProvider.edit().putInt(KEY_CURRENT_LEVEL, level).commit(context);
    }

    public static int getCurrentLevel(Context context, int defaultValue) {
        // Returns the caller's default when no level is stored.
        return SharedPreferencesProvider.getInt(context, KEY_CURRENT_LEVEL, defaultValue);
    }

    public static int getNextSurprise(Context context, int defaultValue) {
        // Returns the stored value, or the caller's default after removeNextSurprise has deleted
        // the entry.
        return SharedPreferencesProvider.getInt(context, KEY_NEXT_SURPRISE, defaultValue);
    }

    public static void setNextSurprise(Context context, int surprise) {
        SharedPreferencesProvider.edit().putInt(KEY_NEXT_SURPRISE, surprise).commit(context);
    }

    public static void removeNextSurprise(Context context) {
        // Deletes the entry instead of writing a value, so later reads fall back to whatever
        // default the caller passes.
        SharedPreferencesProvider.edit().remove(KEY_NEXT_SURPRISE).commit(context);
    }

    public static int getLastAcceptedSuperLevelReward(Context context, int defaultValue) {
        return SharedPreferencesProvider.getInt(context, KEY_LAST_ACCEPTED_SUPER_LEVEL_REWARD, defaultValue);
    }

    public static void setLastAcceptedSuperLevelReward(Context context, int level) {
        // Stores the level as the last one accepted.
        SharedPreferencesProvider.edit().putInt(KEY_LAST_ACCEPTED_SUPER_LEVEL_REWARD, level).commit(context);
    }

    public static void setShowStartBonusDialog(Context context, boolean show) {
        SharedPreferencesProvider.edit().putBoolean(KEY_SHOW_START_BONUS_DIALOG, show).commit(context);
    }

    public static boolean getShowStartBonusDialog(Context context, boolean defaultValue) {
        // Returns the caller's default both before the first write and after
        // removeShowStartBonusDialog.
        return SharedPreferencesProvider.getBoolean(context, KEY_SHOW_START_BONUS_DIALOG, defaultValue);
    }

    public static void removeShowStartBonusDialog(Context context) {
        // Deleting the key, rather than writing false, makes later reads use the caller's default
        // again.
        SharedPreferencesProvider.edit().remove(KEY_SHOW_START_BONUS_DIALOG).commit(context);
    }

    public static void setLastLevelUp(Context context, String dateStringUK) {
        // The date is kept as the String passed in. This class neither parses nor formats it.
        SharedPreferencesProvider.edit().putString(KEY_LAST_LEVEL_UP, dateStringUK).commit(context);
    }

    public static void removeLastLevelUp(Context context) {
        // After this removal, getLastLevelUp returns its defaultValue argument.
        SharedPreferencesProvider.edit().remove(KEY_LAST_LEVEL_UP).commit(context);
    }

    public static String getLastLevelUp(Context context, String defaultValue) {
        // The string returned is the same one that setLastLevelUp stored.
        return SharedPreferencesProvider.getString(context, KEY_LAST_LEVEL_UP, defaultValue);
    }

    public static void setLastLevelUpLevel(Context context, int levelModulo) {
        // Stores the int passed as levelModulo exactly as given.
        SharedPreferencesProvider.edit().putInt(KEY_LAST_LEVEL_UP_LEVEL, levelModulo).commit(context);
    }

    public static void removeLastLevelUpLevel(Context context) {
        // Deletes the key, so later reads return the caller's default.
        SharedPreferencesProvider.edit().remove(KEY_LAST_LEVEL_UP_LEVEL).commit(context);
    }

    public static int getLastLevelUpLevel(Context context, int defaultValue) {
        return SharedPreferencesProvider.getInt(context, KEY_LAST_LEVEL_UP_LEVEL, defaultValue);
    }

    public static void setLastLevelUpToast(Context context, boolean hadFailedToFindLevelUp) {
        // The boolean passed as hadFailedToFindLevelUp is stored under the toast key.
        SharedPreferencesProvider.edit().putBoolean(KEY_LAST_LEVEL_UP_TOAST, hadFailedToFindLevelUp).commit(context);
    }

    public static void removeLastLevelUpToast(Context context) {
        // Deletes the key, so later reads return the caller's default.
        SharedPreferencesProvider.edit().remove(KEY_LAST_LEVEL_UP_TOAST).commit(context);
    }

    public static boolean getLastLevelUpToast(Context context, boolean defaultValue) {
        return SharedPreferencesProvider.getBoolean(context, KEY_LAST_LEVEL_UP_TOAST, defaultValue);
    }

    public static boolean getShowUpgradeInformation(Context context, boolean defaultValue) {
        // Caller-supplied default.
        return SharedPreferencesProvider.getBoolean(context, KEY_SHOW_UPGRADE_INFORMATION, defaultValue);
    }

    public static void setShowUpgradeInformation(Context context, boolean value) {
        // This setter writes with commit.
        SharedPreferencesProvider.edit().putBoolean(KEY_SHOW_UPGRADE_INFORMATION, value).commit(context);
    }

    public static boolean getLastWasGame(Context context, boolean defaultValue) {
        // Returns the caller's default until setLastWasGame runs.
        return SharedPreferencesProvider.getBoolean(context, KEY_LAST_WAS_GAME, defaultValue);
    }

    public static void setLastWasGame(Context context, boolean value) {
        SharedPreferencesProvider.edit().putBoolean(KEY_LAST_WAS_GAME, value).commit(context);
    }

    public static void setLastUsageCheck(Context context, long lastRatingCheck) {
        // The argument named lastRatingCheck is stored under the usage-check key.
        SharedPreferencesProvider.edit().putLong(KEY_LAST_USAGE_CHECK, lastRatingCheck).commit(context);
    }

    public static Long getLastUsageCheck(Context context, long defaultValue) {
        // The return type is the boxed Long, not the primitive long.
        return SharedPreferencesProvider.getLong(context, KEY_LAST_USAGE_CHECK, defaultValue);
    }

    public static void setGoogleToken(Context context, String token) {
        // Stores the token String as passed.
        SharedPreferencesProvider.edit().putString(KEY_GOOGLE_TOKEN, token).commit(context);
    }

    public static String getGoogleToken(Context context, String defaultValue) {
        // The caller's default is returned when no token is stored.
        return SharedPreferencesProvider.getString(context, KEY_GOOGLE_TOKEN, defaultValue);
    }

    public static boolean getShowRating(Context context, boolean defaultValue) {
        return SharedPreferencesProvider.getBoolean(context, KEY_SHOW_RATING, defaultValue);
    }

    public static void setShowRating(Context context, boolean value) {
        // This setter writes with commit.
        SharedPreferencesProvider.edit().putBoolean(KEY_SHOW_RATING, value).commit(context);
    }

    public static boolean getResetPassword(Context context, boolean defaultValue) {
        // Caller-supplied default.
        return SharedPreferencesProvider.getBoolean(context, KEY_RESET_PASSWORD, defaultValue);
    }

    public static void setResetPassword(Context context, boolean value) {
        SharedPreferencesProvider.edit().putBoolean(KEY_RESET_PASSWORD, value).commit(context);
    }

    public static boolean getMaxLevelReached(Context context, boolean defaultValue) {
        // Reads the entry stored under "last_level_max_reached".
        return SharedPreferencesProvider.getBoolean(context, KEY_MAX_LEVEL_REACHED, defaultValue);
    }

    public static void setMaxLevelReached(Context context, boolean value) {
        SharedPreferencesProvider.edit().putBoolean(KEY_MAX_LEVEL_REACHED, value).commit(context);
    }

    public static int getFraudCount(Context context, int defaultValue) {
        // Returns the stored count or the caller's default. To increment, a caller reads here,
        // adds one and writes back through setFraudCount.
        return SharedPreferencesProvider.getInt(context, KEY_FRAUD_COUNT, defaultValue);
    }

    public static void setFraudCount(Context context, int fraudCount) {
        // Overwrites the count. It does not add to it.
        SharedPreferencesProvider.edit().putInt(KEY_FRAUD_COUNT, fraudCount).commit(context);
    }

    public static boolean getHadFraud(Context context, boolean defaultValue) {
        // Stored apart from the count, so setting one does not change the other.
        return SharedPreferencesProvider.getBoolean(context, KEY_HAD_FRAUD, defaultValue);
    }

    public static void setHadFraud(Context context, boolean value) {
        SharedPreferencesProvider.edit().putBoolean(KEY_HAD_FRAUD, value).commit(context);
    }

    public static boolean getScreenWasOff(Context context, boolean defaultValue) {
        // Caller-supplied default.
        return SharedPreferencesProvider.getBoolean(context, KEY_SCREEN_WAS_OFF, defaultValue);
    }

    public static void setScreenWasOff(Context context, boolean value) {
        SharedPreferencesProvider.edit().putBoolean(KEY_SCREEN_WAS_OFF, value).commit(context);
    }

    public static boolean getIsDaydreaming(Context context, boolean defaultValue) {
        // Caller-supplied default.
        return SharedPreferencesProvider.getBoolean(context, KEY_DAYDREAMING, defaultValue);
    }

    public static void setIsDaydreaming(Context context, boolean value) {
        SharedPreferencesProvider.edit().putBoolean(KEY_DAYDREAMING, value).commit(context);
    }

    public static boolean getShowNoGamesDialog(Context context, boolean defaultValue) {
        // Caller-supplied default.
        return SharedPreferencesProvider.getBoolean(context, KEY_SHOW_NO_GAMES_DIALOG, defaultValue);
    }

    public static void setShowNoGamesDialog(Context context, boolean value) {
        SharedPreferencesProvider.edit().putBoolean(KEY_SHOW_NO_GAMES_DIALOG, value).commit(context);
    }

    public static boolean getOfflineMode(Context context, boolean defaultValue) {
        // Caller-supplied default.
        return SharedPreferencesProvider.getBoolean(context, KEY_OFFLINE_MODE, defaultValue);
    }

    public static void setOfflineMode(Context context, boolean value) {
        SharedPreferencesProvider.edit().putBoolean(KEY_OFFLINE_MODE, value).commit(context);
    }

    public static boolean getResendReferrer(Context context, boolean defaultValue) {
        // Returns the caller's default when nothing is stored.
        return SharedPreferencesProvider.getBoolean(context, KEY_RESEND_REFERRER, defaultValue);
    }

    public static void setResendReferrer(Context context, boolean value) {
        SharedPreferencesProvider.edit().putBoolean(KEY_RESEND_REFERRER, value).commit(context);
    }

    public static void isPlayServicesAvailable(Context context, boolean value) {
        // Despite its is-prefix, this two-argument overload writes the flag. The one-argument
        // overload reads it.
        SharedPreferencesProvider.edit().putBoolean(KEY_PLAY_SERVICES_AVAILABLE, value).commit(context);
    }

    public static boolean isPlayServicesAvailable(Context context) {
        // The default is fixed at true, so availability is assumed until false has been stored.
        return SharedPreferencesProvider.getBoolean(context, KEY_PLAY_SERVICES_AVAILABLE, true);
    }

    public static boolean getIsInMainActivity(Context context, boolean defaultValue) {
        // Caller-supplied default.
        return SharedPreferencesProvider.getBoolean(context, KEY_IS_IN_MAIN_ACTIVITY, defaultValue);
    }

    public static void setIsInMainActivity(Context context, boolean value) {
        SharedPreferencesProvider.edit().putBoolean(KEY_IS_IN_MAIN_ACTIVITY, value).commit(context);
    }

    public static boolean getServiceAllowed(Context context, boolean defaultValue) {
        // Caller-supplied default.
        return SharedPreferencesProvider.getBoolean(context, KEY_SERVICE_ALLOWED, defaultValue);
    }

    public static void setServiceAllowed(Context context, boolean value) {
        SharedPreferencesProvider.edit().putBoolean(KEY_SERVICE_ALLOWED, value).commit(context);
    }

    public static boolean isAbOnboardingActive(Context context) {
        // Fixed default false. Only setAbOnboardingActive can make this return true.
        return SharedPreferencesProvider.getBoolean(context, KEY_AB_ONBOARDING, false);
    }


    /**
     * Reads the cohort permission stored under the given key.
     *
     * @param context context
     * @param key The preference key to read
     * @param defaultValue Returned if nothing is stored under the key
     */
    public static String getCohortPermission(Context context, String key, String defaultValue) {
        // Reads any String key from the same store used by all other methods here, in the same way
        // getConfiguration does.
        return SharedPreferencesProvider.getString(context , key , defaultValue);
    }


    public static void setAbOnboardingActive(Context context) {
        // Always writes true with apply. This class has no method that sets it back to false.
        SharedPreferencesProvider.edit().putBoolean(KEY_AB_ONBOARDING, true).apply(context);

    }

    public static boolean isAbFirebaseConfigQueryOnBoarding1Done(Context context){
        // Reads false until setAbFirebaseConfigQueryOnboarding1Done has stored true.
        return SharedPreferencesProvider.getBoolean(context, KEY_AB_FIREBASE_TEST_QUERY_ONBOARDING_1, false);
    }

    public static void setAbFirebaseConfigQueryOnboarding1Done(Context context) {
        // This is a one-way flag. It is written as true with apply, and nothing here resets it.
        SharedPreferencesProvider.edit().putBoolean(KEY_AB_FIREBASE_TEST_QUERY_ONBOARDING_1 ,true).apply(context);
    }

    public static void setAppUaCampaign(Context context, String uaCampaign) {
        // Replaces any earlier campaign String, using apply.
        SharedPreferencesProvider.edit().putString(APP_UA_CAMPAING , uaCampaign).apply(context);
    }

    public static String getAppUaCampaign(Context context) {
        // Returns "none" when no campaign is stored. An empty string that was stored comes back as
        // empty, not as "none".
        return SharedPreferencesProvider.getString(context , APP_UA_CAMPAING, "none");
    }
}
