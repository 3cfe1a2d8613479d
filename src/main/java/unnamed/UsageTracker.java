/*
 * queryApps replays the usage events of the tracked apps up to now, keeping track of which tracked
 * app is in front. It passes each finished stretch to book, which inserts a usage row through the
 * content resolver and adds the stretch's whole seconds to the app's record. The stretch still
 * open at the end is booked only when the screen is on and no daydream runs. On a second query in
 * a row it also needs the motion handler to have seen play. Finally the last-check time moves to
 * now, so the next query starts where this one ended.
 */
package unnamed;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ContentValues;
import android.content.Context;
import android.os.PowerManager;

import java.util.List;

/**
 * Reads from the usage stats when the tracked partner apps (the promoted apps of the usage
 * database) were in the foreground, and books these times since the last query as usage entries
 * (app id, start and stop in ms) in the usage database, from which AppManager sends them.
 */
public final class UsageTracker {

    /**
     * How far before the last query the events are read, to find an app that was in the foreground
     * already then; also the span read at the very first query.
     */
    private static final long LOOKBACK_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * Null when the system service is missing; queryApps then returns false without reading or
     * storing anything.
     */
    private final UsageStatsManager usageStatsManager;

    public UsageTracker(Context context) {
        this.usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
    }

    /**
     * @return true if the screen is on and can be used
     */
    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isInteractive();
    }

    /**
     * Books the foreground times of the tracked apps since the last query. The time a tracked app
     * stays in the foreground counts while the screen is on and no daydream runs; from one query
     * to the next it counts only if the phone was moved in between (see {@link MotionSensorHandler}).
     *
     * @return true if a tracked app is in the foreground now
     */
    public boolean queryApps(Context context) {
        PreferencesProvider preferences = SharedPreferencesAccess.SHAREDPREFERENCESHELPER;
        // Returning here leaves the last-check time unchanged, so a later allowed query starts
        // from that older time.
        if (usageStatsManager == null || !preferences.getServiceAllowed(context, false)) {
            return false;
        }
        UsageDatabaseHelper usageDatabase = UsageDatabaseHelper.getHelper(context);
        List<String> trackedApps = usageDatabase.getAllPromotedInstalledApps(context);
        long now = System.currentTimeMillis();
        // The first query, with no stored time, starts one day back.
        long from = AppPreferences.getLastUsageCheck(context, now - LOOKBACK_MILLIS);

        String foregroundApp = null;
        long foregroundSince = 0;
        // Reading a further day before from finds an app that was already in front at from, and
        // the Math.max clamps below keep any booking from starting before from. For example, an
        // app in front since from − 30 min and sent back at from + 10 min books 600 s. One sent
        // back before from gives stop ≤ start and books nothing.
        UsageEvents events = usageStatsManager.queryEvents(from - LOOKBACK_MILLIS, now);
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.getNextEvent(event)) {
            if (!trackedApps.contains(event.getPackageName())) {
                continue;
            }
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                // A tracked app coming to the front ends the previous app's stretch, even without
                // that app's own background event.
                if (foregroundApp != null) {
                    book(context, usageDatabase, foregroundApp, Math.max(foregroundSince, from), event.getTimeStamp());
                }
                foregroundApp = event.getPackageName();
                foregroundSince = event.getTimeStamp();
            } else if (event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND && event.getPackageName().equals(foregroundApp)) {
                book(context, usageDatabase, foregroundApp, Math.max(foregroundSince, from), event.getTimeStamp());
                foregroundApp = null;
            }
        }

        MotionSensorHandler motionSensor = MotionSensorHandler.getHandler(context);
        // foregroundApp is non-null only if the last relevant event brought a tracked app to the
        // front and no background event for it followed.
        boolean detected = foregroundApp != null && isScreenOn(context) && !preferences.getIsDaydreaming(context, false);
        if (detected) {
            // an app that was in the foreground at the last query too counts on only if the phone was moved
            if (!AppPreferences.getLastWasGame(context, false) || motionSensor.isPlaying()) {
                book(context, usageDatabase, foregroundApp, Math.max(foregroundSince, from), now);
            } else {
                AppLog.debug("No movement while " + foregroundApp + " is in the foreground");
            }
            motionSensor.registerListener();
            // Clearing the flag after each detection means the stretch from now on needs fresh
            // movement before the next query books it.
            motionSensor.setPlaying(false);
        } else {
            motionSensor.unregisterListener();
        }
        preferences.setLastWasGame(context, detected);
        AppPreferences.setLastUsageCheck(context, now);
        return detected;
    }

    /**
     * Inserts one usage entry and adds its seconds to the played seconds of the promoted app.
     */
    private static void book(Context context, UsageDatabaseHelper usageDatabase, String appId, long start, long stop) {
        // Zero or negative stretches, such as those that ended before from, are skipped.
        if (stop <= start) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(AppUsageEntry.C_APP_ID, appId);
        values.put(AppUsageEntry.C_START, start);
        values.put(AppUsageEntry.C_STOP, stop);
        context.getContentResolver().insert(UsageUriBuilder.getContentUri(UsageDatabaseHelper.APP_USAGE), values);
        PromotedApp app = usageDatabase.getDataForCurrentApp(context, appId);
        if (app != null) {
            // Integer division truncates each stretch on its own: 1999 ms adds 1 s and 999 ms adds
            // none, while the usage row keeps the exact milliseconds.
            app.setPlayedSecs(app.getPlayedSecs() + (stop - start) / 1000);
            app.setLastTimeBooked(stop);
            usageDatabase.updateAppToTrack(context, app);
        }
        AppLog.debug("Booked " + (stop - start) / 1000 + " s of " + appId);
    }
}
