package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.miralor.aqt.AlarmManager_SetupReceiver;

/**
 * Receiver for the broadcasts {@link android.content.Intent#ACTION_DREAMING_STARTED} and {@link android.content.Intent#ACTION_DREAMING_STOPPED}.
 *
 */
public final class DeviceStatusReceiver extends BroadcastReceiver {
    /**
     * Event handler if the broadcasts
     * {@link android.content.Intent#ACTION_DREAMING_STARTED} or {@link android.content.Intent#ACTION_DREAMING_STOPPED} are caught
     *
     * @param context
     *         A valid application {@link Context}
     * @param intent
     *         this is tested for the action
     */
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Sets the config first, because the logging calls below depend on it.
        AppLog.setAqtConfig(context);
        // Replaces the process-wide default handler each time a broadcast arrives.
        Thread.setDefaultUncaughtExceptionHandler(new CrashRestarter(context));
        // A switch on a null String throws NullPointerException, so actions without a name are
        // skipped here.
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                case "android.intent.action.DREAMING_STARTED":
                    AppLog.logUserEvent("device_status_receiver_broadcast_event_on_receive_action_dreaming_started", context);
                    SharedPreferencesAccess.SHAREDPREFERENCESHELPER.setIsDaydreaming(context, true);
                    break;
                case "android.intent.action.DREAMING_STOPPED":
                    AppLog.logUserEvent("device_status_receiver_broadcast_event_on_receive_action_dreaming_stopped", context);
                    SharedPreferencesAccess.SHAREDPREFERENCESHELPER.setIsDaydreaming(context, false);
                    // Only the end of daydreaming restarts the app query. The start of daydreaming
                    // only records the flag.
                    AlarmManager_SetupReceiver.startAppQuery(context, true);
                    break;
                default:
                    break;
            }
        }
    }
}
