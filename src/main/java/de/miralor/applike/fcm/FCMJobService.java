/*
 * Runs a scheduled job that reads a JSON string from the job's "json" extra and passes the parsed
 * object to FcmMessageHandler. Before that, it loads the log configuration and installs a crash
 * handler for uncaught exceptions.
 */
package de.miralor.applike.fcm;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.os.PersistableBundle;
import android.support.annotation.RequiresApi;

import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.CrashHandler;
import unnamed.FcmMessageHandler;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class FCMJobService extends JobService {
    @Override
    public boolean onStartJob(final JobParameters params) {
        try {
            AppLog.loadConfig(getApplicationContext());
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getApplicationContext()));

            PersistableBundle data = params.getExtras();
            // A job without the "json" extra falls through and ends at once. A JSON parse error is
            // caught below and logged.
            if(data.getString("json") != null) {
                String json = data.getString("json");
                new FcmMessageHandler(FCMJobService.this, new JSONObject(json), new FcmMessageHandler.FinishListener() {
                    @Override
                    public void onFinished() {
                        // Passing false tells the scheduler that the job is complete and should
                        // not be rescheduled.
                        jobFinished(params, false);
                    }
                });
                // The job runs on until the handler's finish listener calls jobFinished.
                return true;
            }
        } catch(Exception e) {
            AppLog.error("Error in onStartJob: ", e, this);
        }
        // Returning false reports the job as done at once, when the extra is missing or parsing
        // throws.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a job the system stops early is not retried.
        return false;
    }

}
