/*
 * Collects the package names of apps the user installed, leaving out this app, and posts them to
 * the backend as a JSON array. It can then go on to the usage upload. That upload reads every
 * booked entry from the usage database and posts them as an array of objects. On a 2xx reply it
 * deletes the entries up to the latest stop time it sent. Both uploads are asynchronous and report
 * back through AuthCallback. The caller's AppListCallback fires once the list request ends,
 * whatever the outcome, and does not wait for the usage upload.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.annotation.Nullable;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the user's installed apps and the booked usage of the tracked partner apps to the backend.
 */
public enum AppManager {

    /**
     * The single enum constant gives one shared instance that holds no state of its own.
     */
    APPMANAGER;

    /**
     * Sends the package names of the installed apps that did not come with the system, as a JSON
     * array, to the backend.
     *
     * @param withUsage also send the booked partner app usage afterwards
     * @param callback  told when the list is sent or sending failed; may be null
     */
    public void sendInstalledAppList(final boolean withUsage, final Context context, @Nullable final AppListCallback callback) {
        JSONArray apps = new JSONArray();
        // Passing 0 as flags asks for no extra metadata. The test below drops system apps and this
        // app's own package.
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !info.packageName.equals(context.getPackageName())) {
                apps.put(info.packageName);
            }
        }
        AndroidBackend.getInstance(context).sendDataJson(context, AndroidBackend.LINK_MOBILE_USER_APP,
                new JsonEntity(apps.toString(), "UTF-8"), new AuthCallback() {
                    @Override
                    public void onSuccess() {
                        AppLog.debug("Installed app list sent");
                        finished();
                    }

                    @Override
                    public void onError(Exception exception) {
                        AppLog.error("Could not send the installed app list: ", exception, context);
                        finished();
                    }

                    private void finished() {
                        // The usage upload starts only after the list request has ended, whether
                        // it succeeded or failed, so this call never runs the two requests at the
                        // same time.
                        if (withUsage) {
                            sendPartnerAppUsage(context);
                        }
                        if (callback != null) {
                            callback.onCallback();
                        }
                    }
                });
    }

    /**
     * Sends every booked usage entry (app_id, start and stop in ms) to the backend and, once it is
     * accepted, deletes the sent entries from the usage database.
     */
    public void sendPartnerAppUsage(final Context context) {
        final UsageDatabaseHelper usageDatabase = UsageDatabaseHelper.getHelper(context);
        List<AppUsageEntry> entries = usageDatabase.getAllUsageForAllApps(context);
        if (entries.isEmpty()) {
            return;
        }
        JSONArray usage = new JSONArray();
        // This ends as the largest stop time of all entries. For example, stops of 500, 1200 and
        // 900 give 1200. That bound tells the clear step which entries were sent.
        long lastStop = 0;
        try {
            for (AppUsageEntry entry : entries) {
                usage.put(new JSONObject().put(AppUsageEntry.C_APP_ID, entry.getAppString())
                        .put(AppUsageEntry.C_START, entry.getStart()).put(AppUsageEntry.C_STOP, entry.getStop()));
                lastStop = Math.max(lastStop, entry.getStop());
            }
        } catch (JSONException e) {
            AppLog.error("Could not build the app usage: ", e, context);
            return;
        }
        // A final copy lets the anonymous callback read the value.
        final long sentUntil = lastStop;
        AndroidBackend.getInstance(context).sendDataJson(context, AndroidBackend.LINK_MOBILE_USER_APP_USAGE,
                new JsonEntity(usage.toString(), "UTF-8"), new AuthCallback() {
                    /**
                     * A request that was never sent (no login allowed) also ends here, with status 0;
                     * its entries stay for the next time.
                     */
                    @Override
                    public void onSuccess(int statusCode) {
                        // Only a 2xx status clears the database. Any other status, or an error,
                        // keeps the entries for a later attempt.
                        if (statusCode >= 200 && statusCode < 300) {
                            AppLog.debug("App usage sent until " + sentUntil);
                            usageDatabase.clearAppUsageDatabase(context, sentUntil);
                        }
                    }

                    @Override
                    public void onError(Exception exception) {
                        AppLog.error("Could not send the app usage: ", exception, context);
                    }
                });
    }
}
