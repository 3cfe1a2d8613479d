package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import de.miralor.applike.androidbackendcommunication.AndroidUser;
import de.miralor.applike.dialogfragments.SplashScreenActivity_UsageManagerExplanationDialog;

/**
 * Base class for login and registration processes.
 */
public abstract class UserCredentialsManager {

    public static final String USER_LOG_PREFIX = "user_credentials_manager_base_";
    private String logPrefix;

    /**
     * Returns true if the email entered on one of the forms does not match the one stored in the database.
     *
     * @param mContext context
     * @return true if the email has changed
     */
    public boolean hasEmailChanged(Context mContext, String newEmail) {
        AndroidUser user = AndroidBackend.getInstance(mContext).getAndroidUser();
        // Case is ignored. A null stored email counts as changed, while a null newEmail throws.
        return !newEmail.equalsIgnoreCase(user.getEmail());
    }

    /**
     * Returns true if the password entered on one of the forms does not match the one stored in the database.
     *
     * @param mContext context
     * @return true if the password has changed
     */
    public boolean hasPasswordChanged(Context mContext, String newPassword) {
        AndroidUser user = AndroidBackend.getInstance(mContext).getAndroidUser();
        // The comparison is case-sensitive, and a null stored password counts as changed.
        return !newPassword.equals(user.getPassword());
    }

    /**
     * Initialize login manager with context.
     */
    public abstract void init(Context mContext);

    /**
     * Logout the user.
     */
    @Deprecated
    public void logoutUser() {
        AppLog.warn("Method \"UserCredentialsManagerBase.logoutUser\" not implemented yet");
    }

    public static void logFirebaseRegistrationEventCompleted(Context mContext, String method){
        Bundle bundle = new Bundle();
        bundle.putString("login_method", method);
        FirebaseAnalytics.getInstance(mContext).logEvent("registration_completed", bundle);
        AttributionManager attributionManager = new AttributionManager(mContext);
        // Attribution SDK events are sent only outside develop mode, and only for SDKs listed for
        // the network from getUaNetwork.
        if (!FeatureFlags.DEVELOP_MODE && attributionManager.getUaNetwork().getCorrespondingSDKs().contains(AttributionManager.Sdk.Appsflyer)) {
            AppsFlyerLib.trackEvent(mContext, "registration_completed", null);
            AppLog.cinfo("appsflyer_registration_completed_event_triggered", mContext);
        }
        if (!FeatureFlags.DEVELOP_MODE && attributionManager.getUaNetwork().getCorrespondingSDKs().contains(AttributionManager.Sdk.Facebook)) {
            AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
            Bundle params = new Bundle();
            params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, method);
            logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params);
        }
    }

    /**
     * Login the user.
     */
    protected abstract void loginUser(Context mContext, String type);

    /**
     * Request permissions if necessary.
     */
    public void requestPermissions(FragmentActivity fragmentActivity) {
        requestPermissions(fragmentActivity.getSupportFragmentManager(), fragmentActivity);
    }

    private SplashScreenActivity_UsageManagerExplanationDialog usageExplanationDialog;

    public void requestPermissions(FragmentManager fragmentManager, Context mContext) {
        if (usageExplanationDialog != null && usageExplanationDialog.isAdded()) {
            return;
        }
        usageExplanationDialog = new SplashScreenActivity_UsageManagerExplanationDialog();
        // The service is marked allowed and the installed app list is sent before deciding whether
        // to show the dialog.
        AppPreferences.setServiceAllowed(mContext, true);
        AppManager.APPMANAGER.sendInstalledAppList(false, mContext, null);
        // The dialog is shown only when usage stats apply to this device or build and usage access
        // is not yet granted.
        if ((AffiliateStats.isDeviceConfigurationUsageStatsManager(mContext, false)
                || FeatureFlags.HAS_USAGE_STATS_VERSION) && !usageExplanationDialog.isUsageAllowed(mContext)) {
            usageExplanationDialog.show(fragmentManager, "");
        }
    }

    public void userEvent(Context context, String event) {
        // Null or empty event names are ignored, so no entry is logged with a bare prefix.
        if (event == null || event.isEmpty()) {
            return;
        }

        // Call setUserLogPrefix first: the logged name is the prefix followed by the event.
        AppLog.logUserEvent(logPrefix + event, context);
    }

    public void setUserLogPrefix(String logPrefix) {
        // A null prefix falls back to "user_credentials_".
        if (logPrefix == null) {
            this.logPrefix = "user_credentials_";
            return;
        }
        // Trailing underscores are trimmed and exactly one is added back. So "login__" and "login"
        // both become "login_", and "___" becomes "_".
        while (logPrefix.endsWith("_")) {
            logPrefix = logPrefix.substring(0, logPrefix.length() - 1);
        }
        this.logPrefix = logPrefix + "_";
    }

    /**
     * Interface for callbacks between login manager and activity.
     */
    public interface UserStateListener {
        void onUserAlreadyRegistered(RegisteredAccount account);

        void onUserDisabled();
    }
}
