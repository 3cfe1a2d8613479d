/*
 * Compile-time build switches, plus helpers that read this device's identifiers. The Android id
 * comes from secure settings, the advertising id from DeviceUtils, and the uuid from the backend's
 * current user.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;

import de.miralor.applike.utils.DeviceUtils;

/**
 * Build switches and the device identifiers sent with every request.
 */
public final class FeatureFlags {
    /**
     * Development build: extra logging, no attribution to ad networks.
     */
    public static final boolean DEVELOP_MODE = false;
    /**
     * How the app usage is queried: a background service, the alarm manager or the job scheduler.
     */
    public static final boolean USE_SERVICE = false;
    /**
     * Of the three ways to query usage, only USE_JOB is true here.
     */
    public static final boolean USE_ALARM = false;
    public static final boolean USE_JOB = true;
    /**
     * This build is the AppLike app itself (not a white label).
     */
    public static final boolean IS_APPLIKE = true;
    /**
     * This build reads the usage through the usage stats manager, which needs the user's consent.
     */
    public static final boolean HAS_USAGE_STATS_VERSION = true;

    private FeatureFlags() {
    }

    /**
     * @return the device's Android id
     */
    public static String readAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * @return the advertising id, or DeviceUtils.DEFAULT_ADVERTISER_ID when it cannot be read
     */
    public static String getAdvertiserId(Context context) {
        return DeviceUtils.readAdvertiserId(context);
    }

    /**
     * @return the uuid the backend gave this device, null before the device was created
     */
    public static String readUuid(Context context) {
        // Reads from the user object of the backend singleton, so the result is whatever uuid that
        // object holds at the time of the call.
        return AndroidBackend.getInstance(context).getAndroidUser().getUUID();
    }
}
