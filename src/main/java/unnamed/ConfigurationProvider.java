/*
 * Declares three boolean lookups, each taking a context and a fallback value.
 */
package unnamed;

import android.content.Context;

/**
 * Backend configuration switches the usage tracking reads. Each returns the given default when the
 * backend sent no value.
 */
public interface ConfigurationProvider {

    boolean isDeviceConfigurationUsageStatsManager(Context context, boolean defaultBooleanValue);

    boolean isUserAppsUsageAll(Context context, boolean defaultBooleanValue);

    boolean isUserFraudDetectActive(Context context, boolean defaultBooleanValue);
}
