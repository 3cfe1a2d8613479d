package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.LinkedList;
import java.util.List;

/**
 * Manages the usage database.
 */
public final class UsageDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Table with app usage.
     */
    public static final String APP_USAGE = "app_usage";
    /**
     * SQL create command.
     */
    public static final String APP_USAGE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + UsageDatabaseHelper.APP_USAGE
            + " (app_id VARCHAR(100), start BIGINT UNIQUE, stop BIGINT)";
    /**
     * SQL create command.
     */
    public static final String PROMOTED_APPS_CREATE = "CREATE TABLE IF NOT EXISTS "
            + UsageDatabaseHelper.PROMOTED_APPS
            + " (appId VARCHAR(100) UNIQUE, lastBookingTime BIGINT, playedSecondsCum BIGINT, currentLevel BIGINT, currentLevelTime BIGINT, maxLevel BIGINT, maxLevelTime BIGINT, isInstalled INT, candidateDate VARCHAR(100))";
    /**
     * Database version. If the database structure changes (goes to onUpgrade)
     * you need to change the version.
     */
    private static final int DATABASE_VERSION = 67;
    /**
     * A variable database helper.
     */
    private static UsageDatabaseHelper instance = null;
    /**
     * The database table of the promoted apps.
     */
    public static final String PROMOTED_APPS = "promoted_apps";


    /**
     * Constructor.
     *
     * @param context
     *        A valid application {@link Context}
     */
    public UsageDatabaseHelper(final Context context) {
        // The methods shown here never open this helper's SQLiteDatabase. They all read and write
        // through the content provider URIs.
        super(context, "applike_aqt_usage.db", null, DATABASE_VERSION);
    }


    /**
     * Deletes the finished usage entries that stopped up to the given date.
     *
     * @param context
     *        A valid application {@link Context}
     * @param clearToThisDate
     *        Date to which we want to purge
     */
    public final void clearAppUsageDatabase(final Context context, final long clearToThisDate) {
        final Uri uri = UsageUriBuilder.getContentUri(UsageDatabaseHelper.APP_USAGE);
        // The bound date is the upper limit. Rows with a negative stop value are kept.
        context.getContentResolver().delete(uri, AppUsageEntry.C_STOP + " <= ? AND " +
                AppUsageEntry.C_STOP + " >= " + 0, new String[]{String.valueOf(clearToThisDate)});
    }

    // Deletes the finished usage entries of the given app that stopped up to the given date.
    public final void clearAppUsageDatabaseForApp(final Context context, final long clearToThisDate, final String appId) {
        final Uri uri = UsageUriBuilder.getContentUri(UsageDatabaseHelper.APP_USAGE);
        // As in clearAppUsageDatabase, rows with a negative stop value are kept.
        context.getContentResolver().delete(uri, AppUsageEntry.C_APP_ID + " = ? AND " + AppUsageEntry.C_STOP + " <= ? AND " +
                AppUsageEntry.C_STOP + " >= " + 0, new String[]{appId, String.valueOf(clearToThisDate)});
    }

    /**
     * Clears all apps from the tracking list.
     *
     * @param context
     *        Application context
     */
    public final void clearAppsToTrack(final Context context) {
        final Uri uri = UsageUriBuilder.getContentUri(UsageDatabaseHelper.PROMOTED_APPS);
        // A null selection removes every row of the promoted apps table.
        context.getContentResolver().delete(uri, null, null);

    }


    /**
     * Looks up the promoted apps for the given mode.
     *
     * @param context
     *        Application context
     * @param mode
     *        Selection mode of the installation state
     * @return the rows of promoted apps.
     */
    public final List<PromotedApp> getAllPromotedApps(final Context context, final int mode) {
        String selection;
        String[] selectionArgs;

        // CANDIDATE matches isInstalled 0 and 1. INSTALLED matches 0 and NOT_INSTALLED matches 1.
        // Any other mode behaves like NOT_INSTALLED.
        switch (mode) {
            case PromotedApp.CANDIDATE:
                selection = PromotedApp.C_IS_INSTALLED + " in (?, ?)";
                selectionArgs = new String[]{"0", "1"};
                break;
            case PromotedApp.INSTALLED:
                selection = PromotedApp.C_IS_INSTALLED + "= ?";
                selectionArgs = new String[]{"0"};
                break;
            case PromotedApp.NOT_INSTALLED:
                selection = PromotedApp.C_IS_INSTALLED + "= ?";
                selectionArgs = new String[]{"1"};
                break;
            default:
                selection = PromotedApp.C_IS_INSTALLED + "= ?";
                selectionArgs = new String[]{"1"};
                break;
        }

        final Uri allPromotedApps = UsageUriBuilder.getContentUri(UsageDatabaseHelper.PROMOTED_APPS);

        // A null projection returns all columns. A column missing from the provider makes
        // getColumnIndex return -1.
        final Cursor cursor = context.getContentResolver().query(allPromotedApps, null, selection,
                selectionArgs, null);
        final List<PromotedApp> result = new LinkedList<>();
        // A null cursor from the provider yields an empty list, not null.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final PromotedApp app = new PromotedApp();
                app.setAppId(cursor.getString(cursor.getColumnIndex(PromotedApp.C_APP_ID)));
                app.setLastTimeBooked(cursor.getInt(cursor.getColumnIndex(PromotedApp.C_LAST_BOOKING_TIME)));
                app.setMaxLevel(cursor.getInt(cursor.getColumnIndex(PromotedApp.C_MAX_LEVEL)));
                app.setMaxLevelTime(cursor.getInt(cursor.getColumnIndex(PromotedApp.C_MAX_LEVEL_TIME)));
                app.setCurrentLevel(cursor.getInt(cursor.getColumnIndex(PromotedApp.C_CURRENT_LEVEL)));
                app.setCurrentLevelTime(cursor.getInt(cursor.getColumnIndex(PromotedApp.C_CURRENT_LEVEL_TIME)));
                app.setPlayedSecs(cursor.getInt(cursor.getColumnIndex(PromotedApp.C_PLAYED_SECONDS)));
                app.setInstalled(cursor.getInt(cursor.getColumnIndex(PromotedApp.C_IS_INSTALLED)));
                app.setCandidateDate(cursor.getString(cursor.getColumnIndex(PromotedApp.C_CANDIDATE_DATE)));
                result.add(app);
            }
            cursor.close();
        }
        return result;
    }


    /**
     * Retrieves in sequence all promoted and installed apps (as a list of their IDs).
     *
     * @param context
     *        Application context
     * @return a list of all Android apps which are promoted and at least once
     * installed.
     */
    public final List<String> getAllPromotedInstalledApps(final Context context) {
        final Uri uri = UsageUriBuilder.getContentUri(UsageDatabaseHelper.PROMOTED_APPS);
        final String selection = PromotedApp.C_IS_INSTALLED + " in (?, ?)";
        // Selects the same rows as CANDIDATE mode in getAllPromotedApps. Only the argument order
        // differs.
        final String[] selectionArgs = new String[]{"1", "0"};
        final Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
        final List<String> result = new LinkedList<>();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                result.add(cursor.getString(cursor.getColumnIndex(PromotedApp.C_APP_ID)));
            }
            cursor.close();
        }

        return result;
    }


    /**
     * Shared instance of the database helper.
     *
     * @param context
     *        A valid application {@link Context}
     * @return the shared instance of the database helper
     */
    public static synchronized UsageDatabaseHelper getHelper(final Context context) {
        // Synchronized, so only one instance is built. It keeps the first context it was given.
        if (UsageDatabaseHelper.instance == null) {
            UsageDatabaseHelper.instance = new UsageDatabaseHelper(context);
        }
        return UsageDatabaseHelper.instance;
    }


    /**
     * Retrieves all usage entries for the mentioned app.
     *
     * @param context
     *        A valid application {@link Context}
     * @param appId
     *        The app ID to get the usage entries for
     * @return list of all usage entries for the mentioned app.
     */
    public final List<AppUsageEntry> getAllUsageEntriesForApp(final Context context, final String appId) {
        final Uri allUsageForApp = UsageUriBuilder.getContentUri(UsageDatabaseHelper.APP_USAGE);
        // Excludes zero-length entries where start equals stop. Only appId is bound as a
        // parameter.
        final Cursor cursor = context.getContentResolver().query(allUsageForApp, null,
                AppUsageEntry.C_APP_ID + " = ? AND " + AppUsageEntry.C_START + " != " + AppUsageEntry.C_STOP,
                new String[]{appId}, null);
        final List<AppUsageEntry> result = new LinkedList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The app id comes from the parameter, not from the row.
                result.add(new AppUsageEntry(appId, cursor.getLong(cursor.getColumnIndex(AppUsageEntry.C_START)), cursor.getLong(cursor.getColumnIndex(AppUsageEntry.C_STOP))));
            }
            cursor.close();
        }
        return result;
    }


    /**
     * Retrieves all usage of all apps.
     *
     * @param context
     *        A valid application {@link Context}
     * @return list of all usage entries for all apps.
     */
    public final List<AppUsageEntry> getAllUsageForAllApps(final Context context) {

        final Uri uri = UsageUriBuilder.getContentUri(UsageDatabaseHelper.APP_USAGE);
        // No selection: every usage row of every app, in provider order.
        final Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        final List<AppUsageEntry> result = new LinkedList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                result.add(new AppUsageEntry(cursor.getString(cursor.getColumnIndex(AppUsageEntry.C_APP_ID)), cursor.getLong(cursor.getColumnIndex(AppUsageEntry.C_START)), cursor.getLong(cursor.getColumnIndex(AppUsageEntry.C_STOP))));
            }
            cursor.close();
        }
        return result;
    }


    /**
     * Looks up an entry of the promoted apps database.
     *
     * @param context
     *        Application context
     * @param appId
     *        The app ID to look up
     * @return a row of promoted apps, or null if not found.
     */
    public final PromotedApp getDataForCurrentApp(final Context context, final String appId) {
        PromotedApp app = null;
        final Uri appToQuery = UsageUriBuilder.getContentUri(UsageDatabaseHelper.PROMOTED_APPS);
        final Cursor cursor = context.getContentResolver().query(appToQuery, null,
                PromotedApp.C_APP_ID + " = ? ",
                new String[]{appId}, null);


        // Only the first matching row is read. appId is UNIQUE in the table, so there is at most
        // one.
        if (cursor != null && cursor.moveToFirst()) {
            app = new PromotedApp();
            app.setAppId(cursor.getString(cursor.getColumnIndex(PromotedApp.C_APP_ID)));
            app.setLastTimeBooked(cursor.getInt(cursor.getColumnIndex(PromotedApp.C_LAST_BOOKING_TIME)));
            app.setMaxLevel(cursor.getInt(cursor.getColumnIndex(PromotedApp.C_MAX_LEVEL)));
            app.setMaxLevelTime(cursor.getInt(cursor.getColumnIndex(PromotedApp.C_MAX_LEVEL_TIME)));
            app.setCurrentLevel(cursor.getInt(cursor.getColumnIndex(PromotedApp.C_CURRENT_LEVEL)));
            app.setCurrentLevelTime(cursor.getInt(cursor.getColumnIndex(PromotedApp.C_CURRENT_LEVEL_TIME)));
            app.setPlayedSecs(cursor.getInt(cursor.getColumnIndex(PromotedApp.C_PLAYED_SECONDS)));
            app.setInstalled(cursor.getInt(cursor.getColumnIndex(PromotedApp.C_IS_INSTALLED)));
            app.setCandidateDate(cursor.getString(cursor.getColumnIndex(PromotedApp.C_CANDIDATE_DATE)));
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        return app;
    }


    /**
     * Inserts a row in the promoted apps table for a single app.
     *
     * @param context
     *        A valid application {@link Context}
     * @param app
     *        the app to be inserted
     */
    public final void insertAppToTrack(final Context context, final PromotedApp app) {
        try {
            // Insert-or-update keyed by appId. An existing row is overwritten through
            // updateAppToTrack.
            if (getDataForCurrentApp(context, app.getAppId()) == null) {
                final ContentValues cv_promotedApp = new ContentValues();
                cv_promotedApp.put(PromotedApp.C_APP_ID, app.getAppId());
                cv_promotedApp.put(PromotedApp.C_PLAYED_SECONDS, app.getPlayedSecs());
                cv_promotedApp.put(PromotedApp.C_CURRENT_LEVEL, app.getCurrentLevel());
                cv_promotedApp.put(PromotedApp.C_CURRENT_LEVEL_TIME, app.getCurrentLevelTime());
                cv_promotedApp.put(PromotedApp.C_MAX_LEVEL, app.getMaxLevel());
                cv_promotedApp.put(PromotedApp.C_MAX_LEVEL_TIME, app.getMaxLevelTime());
                cv_promotedApp.put(PromotedApp.C_LAST_BOOKING_TIME, app.getLastTimeBooked());
                cv_promotedApp.put(PromotedApp.C_IS_INSTALLED, app.isInstalled());
                cv_promotedApp.put(PromotedApp.C_CANDIDATE_DATE, app.getCandidateDate());
                final Uri uri = UsageUriBuilder.getContentUri(UsageDatabaseHelper.PROMOTED_APPS);
                context.getContentResolver().insert(uri, cv_promotedApp);
            } else {
                updateAppToTrack(context, app);
            }
        } catch (final Exception e) {
            // Any failure is only logged. The caller is not told whether the row was written.
            AppLog.error("Error inserting app to AQT", e, context);
        }
    }


    /**
     * Creates the tables of the database.
     */
    @Override
    public final void onCreate(final SQLiteDatabase db) {
        // Both statements use IF NOT EXISTS and only run in onCreate. Raising DATABASE_VERSION
        // calls onUpgrade, which changes nothing, so existing tables keep their columns.
        db.execSQL(UsageDatabaseHelper.PROMOTED_APPS_CREATE);
        db.execSQL(UsageDatabaseHelper.APP_USAGE_CREATE);
    }


    /**
     * Allows to handle upgrades of the database, if needed. Currently, there is no database upgrade.
     */
    @Override
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // no upgrade
    }


    /**
     * Removes the mentioned app from the tracking.
     *
     * @param context
     *        A valid application {@link Context}
     * @param app
     *        The app to remove from tracking
     */
    public final void removeAppFromTracking(final Context context, final PromotedApp app) {
        final Uri uri = UsageUriBuilder.getContentUri(UsageDatabaseHelper.PROMOTED_APPS);
        // Matches on appId only. The other fields of app are ignored.
        context.getContentResolver().delete(uri, PromotedApp.C_APP_ID + " = ?",
                new String[]{app.getAppId()});
    }


    /**
     * Updates the row in the promoted apps database.
     *
     * @param context
     *        A valid application {@link Context}
     * @param app
     *        the app to be updated
     */
    public final void updateAppToTrack(final Context context, final PromotedApp app) {
        try {
            final ContentValues cv_promotedApp = new ContentValues();
            // appId is written back with the same value it is selected by, so the key never
            // changes here.
            cv_promotedApp.put(PromotedApp.C_APP_ID, app.getAppId());
            cv_promotedApp.put(PromotedApp.C_PLAYED_SECONDS, app.getPlayedSecs());
            cv_promotedApp.put(PromotedApp.C_CURRENT_LEVEL, app.getCurrentLevel());
            cv_promotedApp.put(PromotedApp.C_CURRENT_LEVEL_TIME, app.getCurrentLevelTime());
            cv_promotedApp.put(PromotedApp.C_MAX_LEVEL, app.getMaxLevel());
            cv_promotedApp.put(PromotedApp.C_MAX_LEVEL_TIME, app.getMaxLevelTime());
            cv_promotedApp.put(PromotedApp.C_LAST_BOOKING_TIME, app.getLastTimeBooked());
            cv_promotedApp.put(PromotedApp.C_IS_INSTALLED, app.isInstalled());
            cv_promotedApp.put(PromotedApp.C_CANDIDATE_DATE, app.getCandidateDate());
            final Uri uri = UsageUriBuilder.getContentUri(UsageDatabaseHelper.PROMOTED_APPS);
            // If no row matches, nothing is changed and no row is inserted.
            context.getContentResolver().update(uri, cv_promotedApp, PromotedApp.C_APP_ID + " = ?",
                    new String[]{app.getAppId()});
        } catch (final Exception e) {
            // Failures are logged at debug level only and are not passed on.
            AppLog.debug("App update failed: " + app.getAppId());
        }

    }


}
