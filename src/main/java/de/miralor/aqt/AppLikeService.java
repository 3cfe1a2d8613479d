/*
 * Runs AppCheckTask on a background Timer, first immediately and then every QUERY_INTERVAL_MILLIS.
 * onStartCommand creates the timer only once, so repeated starts do not add more tasks. onDestroy
 * cancels the timer and unregisters the motion sensor listener.
 */
package de.miralor.aqt;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;

import unnamed.AppCheckTask;
import unnamed.MotionSensorHandler;

/**
 * Queries the app usage every few seconds with {@link AppCheckTask}, which stops this service when
 * no tracked app is in the foreground.
 */
public class AppLikeService extends Service {

    /**
     * Pause between two queries.
     */
    private static final long QUERY_INTERVAL_MILLIS = 5000;

    private Timer timer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (timer == null) {
            timer = new Timer("AppCheckTask");
            timer.schedule(new AppCheckTask(this), 0, QUERY_INTERVAL_MILLIS);
        }
        // Not sticky: if the system kills the service, it is not recreated until the next
        // startService.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        MotionSensorHandler.getHandler(this).unregisterListener();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
