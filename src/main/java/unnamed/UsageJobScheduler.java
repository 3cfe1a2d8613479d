/*
 * Keeps exactly one persisted periodic job under a fixed id that runs the app-query job service,
 * scheduling it only when no pending job with that id exists. It returns true when the job already
 * exists or scheduling succeeds, and false on a rejected schedule or any exception.
 */
package unnamed;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;

import de.miralor.aqt.AppQueryJobService;

import java.util.List;

public final class UsageJobScheduler {
    /**
     * The same id is used for lookup and scheduling, so repeated calls never add a second job.
     */
    public static final int JOB_PERIODICALLY = 19001;
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean schedulePeriodicUsageJobIfNotExists(Context context) {
        try {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            JobInfo appJob = null;
            // JobScheduler.getPendingJob exists only from API 24, so older devices scan every
            // pending job for the id.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                List<JobInfo> allPendingJobs = scheduler.getAllPendingJobs();
                for (JobInfo job : allPendingJobs) {
                    if (job.getId() == JOB_PERIODICALLY) {
                        appJob = job;
                    }
                }
            } else {
                appJob = scheduler.getPendingJob(JOB_PERIODICALLY);
            }
            boolean success = true;
            if (appJob == null) {
                AppLog.cinfo("Schedule new job", context);
                ComponentName component = new ComponentName(context, AppQueryJobService.class);
                JobInfo.Builder builder = new JobInfo.Builder(JOB_PERIODICALLY, component);
                // A persisted job survives reboots, which the platform allows only when the app
                // holds the boot-completed permission.
                builder.setPersisted(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Uses the platform minimums, at least 15 minutes between runs and a 5-minute
                    // flex window.
                    builder.setPeriodic(JobInfo.getMinPeriodMillis(), JobInfo.getMinFlexMillis());
                } else {
                    // 15 × 60 × 1000 = 900000 ms, the 15-minute minimum period on these older
                    // versions.
                    builder.setPeriodic(15 * 60 * 1000);
                }
                success = scheduler.schedule(builder.build()) == JobScheduler.RESULT_SUCCESS;
            } else {
                AppLog.cinfo("Job is still scheduled", context);
            }
            return success;
        } catch (Exception e) {
            AppLog.error("Something went wrong when trying to schedule periodic usage job: " + e.getMessage(), e, context);
        }
        return false;
    }
}
