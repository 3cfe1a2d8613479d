/*
 * Schedules a one-shot wake-up alarm; when it fires, the receiver starts the app usage query
 * through AlarmManager_SetupReceiver. The two public entry points share the private scheduler. One
 * sets an inexact alarm after the fixed install delay, the other an exact alarm after the seconds
 * the caller passes. Both build the same PendingIntent, so each call replaces the alarm still
 * pending instead of adding a second one.
 */
package de.miralor.applike.broadcastreceivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.miralor.aqt.AlarmManager_SetupReceiver;

import unnamed.AppLog;

/**
 * Alarm for the level-up toast while a game is played. With usage jobs the app usage is queried only
 * every 15 minutes, so this alarm queries it when a level is due: the booked level then comes back
 * as a level-up push message, shown as a toast over the game.
 */
public final class AlarmManager_Toast extends BroadcastReceiver {

    /**
     * One request code for both alarms, so a new alarm replaces the pending one.
     */
    private static final int REQUEST_CODE = 22606;

    /**
     * Delay of the alarm set when a game is installed: time to download and start it.
     */
    private static final int INSTALL_DELAY_SECONDS = 5 * 60;

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.debug("Toast alarm: query app usage");
        AlarmManager_SetupReceiver.startAppQuery(context, true);
    }

    /**
     * Schedules the alarm a few minutes from now, for a game that is being installed.
     */
    public static void scheduleAlarmForToast(Context context) {
        // With INSTALL_DELAY_SECONDS at 300 the alarm is due about five minutes from now; set()
        // lets the system defer or batch it.
        schedule(context, INSTALL_DELAY_SECONDS, false);
    }

    /**
     * Schedules the alarm exactly the given seconds from now, when the running level is reached.
     */
    public static void scheduleExactAlarmForToast(Context context, int seconds) {
        schedule(context, seconds, true);
    }

    private static void schedule(Context context, int seconds, boolean exact) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Without the alarm service nothing is scheduled, and an alarm set earlier stays as it
        // was.
        if (manager == null) {
            AppLog.error("Could not schedule toast alarm.", context);
            return;
        }
        // Same request code and same component intent with FLAG_UPDATE_CURRENT yield the existing
        // PendingIntent, and AlarmManager replaces any alarm already set for it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE,
                new Intent(context, AlarmManager_Toast.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // The long literal makes the product long, so large delays cannot overflow int; 90 seconds
        // gives now plus 90000 ms.
        long triggerAt = System.currentTimeMillis() + seconds * 1000L;
        if (exact) {
            // RTC_WAKEUP counts in wall-clock time and wakes the device; setExact asks for
            // delivery at triggerAt itself, while set below may fire later.
            manager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        } else {
            manager.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        }
    }
}
