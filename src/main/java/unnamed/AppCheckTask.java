package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import de.miralor.aqt.AlarmManager_SetupReceiver;
import de.miralor.aqt.AppLikeService;

import java.util.TimerTask;

/**
 * Schnittstelle zum Beginn der Nutzungszeitzählung durch den Service
 * <p/>
 * Errors and exceptions during the app check make the background service stop.
 */
public final class AppCheckTask extends TimerTask {

    /**
     * Konstruktor mit Übergabe des Services
     *
     * @param service
     *         Instanz des AppLikeServices
     */
    public AppCheckTask(final AppLikeService service) {
        // Setting the config file first of all, everything else logs, too.
        AppLog.setAqtConfig(service);
        // Installed before anything else runs, so an uncaught exception on any thread goes to a
        // CrashRestarter built with this service. It replaces whatever default handler the process
        // had before.
        Thread.setDefaultUncaughtExceptionHandler(new CrashRestarter(service));
        this.service = service;
    }

    /**
     * Debugging variable. In DEVELOP_MODE, we will get duration measurements.
     */
    private static final boolean debugMode = AppConstants.DEVELOP_MODE;
    /**
     * The parent service.
     */
    private final AppLikeService service;

    /**
     * Starts an alarm that will re-query the app stats in 30 seconds.
     *
     * @param context
     *         A valid application {@link Context}
     */
    private static void scheduleSafetyAlarm(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager != null) {
            final Intent alarmIntent = new Intent(context, AlarmManager_SetupReceiver.class);
            // A fixed request code together with FLAG_UPDATE_CURRENT reuses one PendingIntent, so
            // each new alarm replaces the pending one instead of adding another.
            final int requestCode = AlarmManager_SetupReceiver.SAFETY_ALARM_REQUEST_CODE;
            final int flag = PendingIntent.FLAG_UPDATE_CURRENT;
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent, flag);
            // 1000 ms * 30 = 30000 ms, i.e. 30 seconds.
            final int delay = 1000 * 30;
            // RTC uses wall-clock time and does not wake a sleeping device, so the alarm may fire
            // late.
            manager.set(AlarmManager.RTC, System.currentTimeMillis() + delay, pendingIntent);
        } else {
            AppLog.error("Could not start safety alarm.", context);
        }
    }

    /**
     * In regulären Abständen wird die Nutzung
     * der Apps abgefragt.
     */
    @Override
    public final void run() {
        // Starts as false so that a query that throws also leads to stopSelf in the finally block.
        boolean appDetected = false;
        try {
            final UsageTracker usageTracker = new UsageTracker(service);
            final long startTime;
            long duration;
            if (debugMode) {
                startTime = System.currentTimeMillis();
                appDetected = usageTracker.queryApps(service);
                duration = System.currentTimeMillis() - startTime;
                AppLog.verbose("DEBUG ONLY: Duration: " + duration + "ms.");
            } else {
                appDetected = usageTracker.queryApps(service);
            }
        } catch (final Throwable t) {
            // Catches Errors as well as Exceptions. The finally block still stops the service and
            // may set the alarm.
            AppLog.wtf("Fatal error: could not execute app check: ", t, service);
        } finally {
            // The service stops when no app was detected and also when the query failed.
            if (!appDetected) {
                service.stopSelf();
            }
            // Safety switch: while the screen is on, a safety alarm continues the pace.
            if (UsageTracker.isScreenOn(service)) {
                scheduleSafetyAlarm(service);
            }
        }
    }
}
