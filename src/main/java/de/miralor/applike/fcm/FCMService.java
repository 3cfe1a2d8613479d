/*
 * Started service that builds a message handler from the "json" string extra. It keeps this start
 * alive until the handler's finish callback calls stopSelf(startId). A missing extra or any
 * exception stops it at once.
 */
package de.miralor.applike.fcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.CrashHandler;
import unnamed.FcmMessageHandler;

/**
 * Runs the message handler for a "json" payload that FCMReceiver hands over when jobs are
 * disabled. The service stops itself for this start once the handler reports it is finished.
 */
public class FCMService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        try {
            // Set up first so the handler below logs with the loaded config and uncaught
            // exceptions from here on go to CrashHandler.
            AppLog.loadConfig(getApplicationContext());
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getApplicationContext()));

            // A null intent and a missing extra both lead straight to stopping.
            String json = intent == null ? null : intent.getStringExtra("json");
            if (json != null) {
                // Invalid JSON makes the JSONObject constructor throw, which lands in the catch
                // and stops this start.
                new FcmMessageHandler(this, new JSONObject(json), new FcmMessageHandler.FinishListener() {
                    @Override
                    public void onFinished() {
                        // stopSelf(startId) only stops the service if this is the latest start, so
                        // a later message still being handled keeps it running.
                        stopSelf(startId);
                    }
                });
            } else {
                stopSelf(startId);
            }
        } catch (Exception e) {
            AppLog.error("Error in onStartCommand: ", e, this);
            stopSelf(startId);
        }
        // If the process is killed, the system does not restart the service to redeliver this
        // message.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
}
