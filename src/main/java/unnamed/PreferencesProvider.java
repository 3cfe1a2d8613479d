/*
 * Declares the stored flags and counters the tracking code reads and writes, with each read taking
 * its fallback from the caller.
 */
package unnamed;

import android.content.Context;

/**
 * Access to the preferences the usage tracking reads and writes. Each getter returns the given
 * default when the value was never stored.
 */
public interface PreferencesProvider {

    boolean isUserRegistered(Context context, boolean defaultValueWhenNotFound);

    boolean isAppInTesting(Context context);

    void setLastWasGame(Context context, boolean lastWasGame);

    void setScreenWasOff(Context context, boolean isOff);

    boolean getScreenWasOff(Context context, boolean defaultValueWhenNotFound);

    void setIsDaydreaming(Context context, boolean isDaydreaming);

    /**
     * UsageTracker.queryApps reads this with false, so an unset flag does not block booking.
     */
    boolean getIsDaydreaming(Context context, boolean defaultValueWhenNotFound);

    void setFraudCount(Context context, int fraudCount);

    int getFraudCount(Context context, int defaultValueWhenNotFound);

    boolean getIsInMainActivity(Context context, boolean defaultValue);

    void setHadFraud(Context context, boolean hadFraud);

    boolean getHadFraud(Context context, boolean defaultValueWhenNotFound);

    /**
     * queryApps reads this with false and books nothing until the value is stored as true.
     */
    boolean getServiceAllowed(Context context, boolean defaultValue);
}
