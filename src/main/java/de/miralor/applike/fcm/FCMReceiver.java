/*
 * Receives Firebase data messages and routes their "json" payload to one of three paths: immediate
 * handling, a JobScheduler job run by FCMJobService, or FCMService through an intent. The path
 * depends on FeatureFlags.USE_JOB and the message type. Jobs use the message type's hashCode as
 * their id. A later message whose type has a job still pending is therefore not scheduled.
 */
package de.miralor.applike.fcm;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;
import android.support.annotation.RequiresApi;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.CrashHandler;
import unnamed.FcmMessageHandler;
import unnamed.FcmMessageType;
import unnamed.FeatureFlags;

public class FCMReceiver extends FirebaseMessagingService {

    /**
     * Returns true when the job is scheduled or a job with that id is already pending. It returns
     * false only when the scheduler rejects the job. A pending job keeps its earlier extras.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private boolean scheduleJob(FcmMessageType messageType, JSONObject jsonObject) {
        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo existingJob = null;
        // getPendingJob exists only from API 24, so older versions scan every pending job for the
        // id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            for (JobInfo job : jobScheduler.getAllPendingJobs()) {
                if (job.getId() == messageType.hashCode()) {
                    existingJob = job;
                }
            }
        } else {
            existingJob = jobScheduler.getPendingJob(messageType.hashCode());
        }

        if(existingJob == null) {
            PersistableBundle bundle = new PersistableBundle();
            bundle.putString("json",jsonObject.toString());

            ComponentName serviceName = new ComponentName(this, FCMJobService.class);
            JobInfo.Builder builder = new JobInfo.Builder(messageType.hashCode(), serviceName);
            builder.setExtras(bundle);
            // Forces the job to run within 1000 ms, whatever the device conditions.
            builder.setOverrideDeadline(1000);

            return jobScheduler.schedule(builder.build()) == JobScheduler.RESULT_SUCCESS;
        } else {
            return true;
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Messages with no data payload are ignored.
        if(message.getData().size() > 0) {
            AppLog.loadConfig(getBaseContext());
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getBaseContext()));

            try {
                Map<String, String> values = message.getData();
                if ((values != null) && (values.get("json") != null)) {

                    if (FeatureFlags.USE_JOB) {
                        JSONObject jsonObject = new JSONObject(values.get("json"));
                        FcmMessageType messageType = FcmMessageType.fromName(jsonObject.optString("type"));
                        // Types that show a notification are handled in this callback with no
                        // finish listener. All other types are deferred to a job.
                        if (messageType.showNotification) {
                            AppLog.debug("Type: " + messageType.name() + " handle now");
                            new FcmMessageHandler(this, jsonObject, null);
                        } else {
                            AppLog.debug("Type: " + messageType.name() + " shedule job");
                            // JobScheduler needs API 21; on older versions the message is only
                            // logged.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                scheduleJob(messageType, jsonObject);
                            } else {
                                AppLog.error("Unsupported api version when trying to schedule job",this);
                            }
                        }
                    } else {
                        // With jobs disabled, every type goes to FCMService as an intent extra.
                        Intent serviceIntent = new Intent(getBaseContext(), FCMService.class);
                        serviceIntent.putExtra("json", values.get("json"));
                        startService(serviceIntent);
                    }
                }
            } catch(Exception e) {
                AppLog.error("Error during onMessageReceive: ", e, this);
            }
        }
    }
}
