/*
 * Turns taps and dismissals of the app's notifications into actions. A non-empty user event extra
 * is logged. A "click" action whose action data holds a package name cancels that package's
 * notification and launches the app when it has a launcher entry.
 */
package de.miralor.applike.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AppLog;
import unnamed.CrashRestarter;
import unnamed.NotificationHelper;

/**
 * Receives the delete and click intents of the notifications that NotificationHelper posts. The
 * extra "user_event" is logged as user event; the action "click" with a package name as action
 * data starts that app and removes its notification.
 */
public final class AlarmManager_EventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every uncaught exception in the process from here on goes to a CrashRestarter, including
        // one thrown by the handling below.
        Thread.setDefaultUncaughtExceptionHandler(new CrashRestarter(context));
        String userEvent = intent.getStringExtra(NotificationHelper.KEY_NOTIFICATION_USER_EVENT);
        // An empty extra counts as missing, so nothing is logged for it.
        if (userEvent != null && !userEvent.isEmpty()) {
            AppLog.logUserEvent(userEvent, context);
        }
        String packageName = intent.getStringExtra(NotificationHelper.KEY_NOTIFICATION_ACTION_DATA);
        if ("click".equals(intent.getStringExtra(NotificationHelper.KEY_NOTIFICATION_ACTION)) && packageName != null) {
            // The notification is cancelled before the launch intent is looked up, so it goes away
            // even when the package cannot be launched.
            NotificationHelper.cancelAppEngageNotification(context, packageName);
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // non-activity context such as the one a receiver gets.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            } else {
                AppLog.warn("No launch intent for " + packageName);
            }
        }
    }
}
