/*
 * Controls the app usage query. onReceive runs for the safety alarm and after a reboot: it sets
 * the log configuration, installs CrashRestarter as the handler for uncaught exceptions on every
 * thread and starts the query at once. startAppQuery is also called by AppQueryJobService; it
 * schedules the periodic job and/or starts AppLikeService. stopAppQuery undoes all three
 * mechanisms: the job, the safety alarm and the service.
 */
package de.miralor.aqt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import unnamed.AppLog;
import unnamed.CrashRestarter;
import unnamed.FeatureFlags;
import unnamed.SharedPreferencesAccess;
import unnamed.UsageJobScheduler;

/**
 * Starts and stops the query of the app usage. It also receives the safety alarm of AppCheckTask
 * (and the end of a reboot), which run a query at once.
 */
public final class AlarmManager_SetupReceiver extends BroadcastReceiver {

    /**
     * Request code of the safety alarm that AppCheckTask sets.
     */
    public static final int SAFETY_ALARM_REQUEST_CODE = 22605;

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.setAqtConfig(context);
        Thread.setDefaultUncaughtExceptionHandler(new CrashRestarter(context));
        startAppQuery(context, true);
    }

    /**
     * Starts the usage query, unless the user has not allowed it: with {@link FeatureFlags#USE_JOB}
     * the periodic job, else the service that queries while a tracked app is used.
     *
     * @param queryNow also query at once (starts {@link AppLikeService})
     */
    public static void startAppQuery(Context context, boolean queryNow) {
        // The preference defaults to false, so the query never starts until the user has allowed
        // it.
        if (!SharedPreferencesAccess.SHAREDPREFERENCESHELPER.getServiceAllowed(context, false)) {
            AppLog.info("App query is not allowed");
            return;
        }
        // When USE_JOB is set but the device is older than Android M, no job is scheduled, and the
        // service runs only when queryNow is true.
        if (FeatureFlags.USE_JOB && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            UsageJobScheduler.schedulePeriodicUsageJobIfNotExists(context);
        }
        // If queryNow is true, the service is always started; if it is false, the service starts
        // only without USE_JOB, which leaves the querying to the job.
        if (queryNow || !FeatureFlags.USE_JOB) {
            try {
                context.startService(new Intent(context, AppLikeService.class));
            } catch (IllegalStateException e) {
                // the app is in the background: the job queries next time
                AppLog.warn("Could not start the app query service: ", e);
            }
        }
    }

    /**
     * Stops the periodic job, the safety alarm and the service.
     */
    public static void stopAppQuery(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (scheduler != null) {
                // The job is cancelled on every device running Lollipop or later, whether or not
                // USE_JOB ever scheduled it.
                scheduler.cancel(UsageJobScheduler.JOB_PERIODICALLY);
            }
        }
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager != null) {
            // AlarmManager matches the alarm by request code and intent, so both must be the same
            // ones the alarm was set with.
            manager.cancel(PendingIntent.getBroadcast(context, SAFETY_ALARM_REQUEST_CODE,
                    new Intent(context, AlarmManager_SetupReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
        }
        context.stopService(new Intent(context, AppLikeService.class));
    }
}
