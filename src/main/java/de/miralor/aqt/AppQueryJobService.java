/*
 * Runs on the main thread whenever the job fires. After setting the log configuration and crash
 * handler, it asks UsageTracker to record the usage and starts the continuous query if queryApps
 * returns true. It then sends the partner app usage. An exception from queryApps skips the sending
 * for this run.
 */
package de.miralor.aqt;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.support.annotation.RequiresApi;

import unnamed.AppLog;
import unnamed.AppManager;
import unnamed.CrashRestarter;
import unnamed.UsageTracker;

/**
 * The periodic job (UsageJobScheduler.JOB_PERIODICALLY): books the app usage since the last query,
 * sends the booked usage to the backend and, while a tracked app is in the foreground, keeps
 * querying with {@link AppLikeService}.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class AppQueryJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        AppLog.setAqtConfig(this);
        Thread.setDefaultUncaughtExceptionHandler(new CrashRestarter(this));
        try {
            if (new UsageTracker(this).queryApps(this)) {
                AlarmManager_SetupReceiver.startAppQuery(this, true);
            }
            AppManager.APPMANAGER.sendPartnerAppUsage(this);
        } catch (Exception e) {
            AppLog.error("Error in onStartJob: ", e, this);
        }
        // all work is done or handed on, nothing runs for the job any more
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a stopped run is not retried on its own; the periodic schedule
        // itself stays in place.
        return false;
    }
}
