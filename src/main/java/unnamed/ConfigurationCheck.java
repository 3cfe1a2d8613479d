/*
 * A single-constant enum that serves the ConfigurationProvider flags by forwarding each call, with
 * its context and default, to the matching AffiliateStats method; it holds no state of its own.
 */
package unnamed;

import android.content.Context;

public enum ConfigurationCheck implements ConfigurationProvider {

	BACKENDCONFIGURATION;

	@Override
	public boolean isDeviceConfigurationUsageStatsManager(Context context, boolean defaultBooleanValue) {
		return AffiliateStats.isDeviceConfigurationUsageStatsManager(context, defaultBooleanValue);
	}

	@Override
	public boolean isUserAppsUsageAll(Context context, boolean defaultBooleanValue) {
		return AffiliateStats.isUserAppsUsageAll(context, defaultBooleanValue);
	}

	@Override
	public boolean isUserFraudDetectActive(Context context, boolean defaultBooleanValue) {
		return AffiliateStats.isUserFraudDetectActive(context, defaultBooleanValue);
	}
	
}
