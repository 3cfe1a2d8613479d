/*
 * Builds the "device" description that is sent to the backend, adds the bearer authorization
 * header to requests, and stores the wrapped AndroidUser through ORMLite. Every instance method
 * reads or changes the same AndroidUser. Changes are marked with its sql-update flag rather than
 * written at once, and saveUser writes them to the database and clears the flag. addAuthHeader
 * needs the user to be AUTHENTICATED before it is called. The per-instance FCM failure counter
 * decides whether later device fills still ask Firebase for a token.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.j256.ormlite.dao.Dao;

import de.miralor.applike.androidbackendcommunication.AndroidUser;
import de.miralor.applike.databaseutils.DatabaseHelper;
import de.miralor.applike.utils.DeviceUtils;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handling of the AndroidUser for the backend: device info, authorization header and storage.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
final class AndroidUserHelper {
    // Shared by every instance method. The changes they make stay in memory until saveUser
    // persists them.
    private AndroidUser user;

    // Limit on consecutive failed token fetches; once it is reached, fillDeviceParams stops
    // calling fetchFcmToken.
    private final int maxFcmAttempts = 3;
    // Counts failures in a row and is reset only by a successful fetch.
    private int failedFcmAttempts = 0;

    public AndroidUserHelper(AndroidUser user) {
        this.user = user;
    }

    /**
     * Runs the task on the thread pool executor.
     */
    protected static void executeTask(AndroidBackendTask task, TaskRequest request) {
        //noinspection unchecked
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new TaskRequest[]{request});
    }

    /**
     * Fetch the FCM registration token.
     */
    protected static String fetchFcmToken(Context context) throws Exception {
        // Any result other than 0 (success) means Play services cannot be used, so the exception
        // is thrown before any token is requested.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != 0) {
            throw new Exception("GooglePlayServices is not supported on this device. ResultCode: " + resultCode + ". For constant values see class ConnectionResult.");
        }

        AppLog.verbose("Registering for FCM");
        String regId;
        FirebaseInstanceId instance = FirebaseInstanceId.getInstance();
        regId = instance.getToken();

        AppLog.verbose("Registration done. regId=" + regId);

        // A null or empty token becomes the same placeholder that fillDeviceParams sends after a
        // failure, so callers never receive null or "".
        if (regId == null || regId.isEmpty()) {
            regId = "NO_FCM_REGID_FOUND";
        }
        return regId;
    }

    /**
     * Convert the fields of device to json
     *
     * @param context current context
     * @return JSONObject device
     * @throws JSONException
     */
    protected final JSONObject getDeviceJson(Context context) throws JSONException {
        JSONObject result = new JSONObject();
        RequestParams params = new RequestParams();
        // Filling the params also stores a fresh advertiser id on the user and may change the FCM
        // failure counter, so building this JSON has side effects.
        fillDeviceParams(context, params);
        // Produces {"device": {...}} with all filled params nested under one key.
        result.put("device", new JSONObject(params.getList()));
        return result;
    }

    /**
     * Update last communication date only if date is different
     */
    protected final void updateLastCommunication() {
        // A missing date is always set. Otherwise the comparison is in whole seconds: a stored
        // time of 12:00:00.400 and a current time of 12:00:00.900 give the same quotient, so
        // nothing changes and no database write is flagged.
        if (user.getLastCommunicationDate() == null) {
            user.setLastCommunicationDate(new Date());
            user.setSqlUpdateNeeded(true);
        } else if (user.getLastCommunicationDate().getTime() / 1000 != new Date().getTime() / 1000) {
            user.setLastCommunicationDate(new Date());
            user.setSqlUpdateNeeded(true);
        }
    }


    /**
     * Add the authorization header to the request
     */
    protected final void addAuthHeader(HttpHeaders httpHeader) throws BackendException {
        // Precondition: without AUTHENTICATED status the method throws and leaves the headers
        // untouched.
        if (user.getAuthenticationStatus() != AndroidUser.AuthenticationStatus.AUTHENTICATED) {
            throw new BackendException("user has no valid login: " + user.getAuthenticationStatus().getMessage());
        }
        httpHeader.add("Authorization", "Bearer " + user.getBearerToken());
    }

    /**
     * All fields which form the "device" object are filled here
     */
    protected final void fillDeviceParams(Context context, RequestParams params) {
        params.put("uuid", user.getUUID());
        params.put("androidId", FeatureFlags.readAndroidId(context));

        // A password the caller already put into params wins over the stored one.
        if (!params.has("password")) {
            params.put("password", user.getPassword());
        }

        params.put("deviceId", "");

        // The advertiser id is read again on every fill and kept on the user, but the user is not
        // flagged for a database update.
        user.setAndroidAdvertiserId(DeviceUtils.readAdvertiserId(context));
        params.put("advertiserId", user.getAndroidAdvertiserId());

        // System Info
        // Fetching the token is skipped after too many failed attempts in a row.
        String fcmRegistrationId = "NO_FCM_REGID_FOUND";
        // Trace: three failures raise the counter 0→1→2→3. After that 3 < 3 is false, so every
        // later fill on this instance sends the placeholder without trying again.
        if (failedFcmAttempts < maxFcmAttempts) {
            try {
                fcmRegistrationId = fetchFcmToken(context);
                failedFcmAttempts = 0;
            } catch (Exception e) {
                AppLog.error("error while getting fcm ID:", e, context);
                ++failedFcmAttempts;
            }
        }
        params.put("fcmRegistrationId", fcmRegistrationId);

        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();

        // The MAC is left out when it is null or equals this fixed value.
        if (info.getMacAddress() != null && !info.getMacAddress().equals("02:00:00:00:00:00")) {
            params.put("macAddress", info.getMacAddress());
        }

        Point size = new Point();

        // From API 17 getRealSize includes the system bars. Older devices only offer getSize,
        // which excludes them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getRealSize(size);
        } else {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getSize(size);
        }

        params.put("osVersion", System.getProperty("os.version"));
        params.put("osApiLevel", Build.VERSION.SDK_INT);
        params.put("deviceName", Build.DEVICE);
        params.put("modelName", Build.MODEL);
        params.put("productName", Build.PRODUCT);
        params.put("displayWidth", size.x);
        params.put("displayHeight", size.y);
        params.put("locale", Locale.getDefault().toString());
        params.put("architecture", System.getProperty("os.arch"));
        // Before Lollipop the secondary ABI is appended unless it reads "unknown": "armeabi-v7a"
        // and "armeabi" give "armeabi-v7a,armeabi".
        params.put("abis", (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? TextUtils.join(",", Build.SUPPORTED_ABIS) : Build.CPU_ABI + ("unknown".equals(Build.CPU_ABI2) ? "" : ("," + Build.CPU_ABI2)));

        // countryCode
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        params.put("countryCode", telephonyManager.getSimCountryIso());

        // Only a rooted device gets this key. Otherwise it is absent rather than "false".
        if (DeviceUtils.isDeviceRooted()) {
            params.put("rooted", "true");
        }

        // "phone" is sent when no device type is stored in the preferences.
        params.put("type", AppPreferences.getDeviceType(context, "phone"));
    }

    /**
     * Reset information about authentication
     *
     * @param context current context
     */
    protected final void clearSession(Context context) {
        // Clears the token and its expiry, then saves immediately. A failed save is only logged,
        // so the caller cannot tell whether the cleared session reached the database.
        user.setBearerToken("");
        user.setTokenExpires(0L);
        try {
            saveUser(context);
        } catch (Exception e) {
            AppLog.error("Could not store values for android user: ", e, context);
        }
    }

    /**
     * Store/Update user in database
     *
     * @param context Current context.
     * @throws SQLException
     */
    protected final void saveUser(Context context) throws SQLException {
        DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
        Dao<AndroidUser, Integer> userDao = databaseHelper.getAndroidUserDao();

        // Locks on the user object so that saves of the same instance cannot interleave their
        // read, compare and write.
        synchronized (user) {
            // If there is no user (user id is -1), add user to database
            if (user.getId() == -1) {
                // An id of -1 marks a user that has never been stored, so it is inserted
                // regardless of the update flag.
                userDao.create(user);
                AppLog.verbose("Database: User stored");
            }
            // Update database when update is needed, unless the stored user is newer than the local one
            else if (user.isSqlUpdateNeeded()) {
                // Loads the stored row with the same id so its last-updated time can be compared
                // with the local one.
                AndroidUser savedUser = userDao.queryForSameId(user);

                Date databaseLastUpdated = null;
                if (savedUser != null) {
                    databaseLastUpdated = savedUser.getLastUpdated();
                } else {
                    // Falls back to the first stored row. After the copy both dates are the same
                    // value, so the check below takes the update branch.
                    AppLog.error("Update local user from database because local user might be corrupted");
                    List<AndroidUser> userList = userDao.queryForAll();
                    user.copyFrom(userList.get(0));
                    databaseLastUpdated = user.getLastUpdated();
                }

                Date fieldLastUpdated = user.getLastUpdated();

                // The stored copy wins only when it is strictly newer: stored 10:05 against local
                // 10:00 copies the stored values into the local user. Equal, older or missing
                // stored dates lead to a write of the local user instead.
                if (databaseLastUpdated != null && !databaseLastUpdated.equals(fieldLastUpdated) && !databaseLastUpdated.before(fieldLastUpdated)) {
                    user.copyFrom(savedUser);
                    AppLog.verbose("AndroidBackend: user instance updated");
                } else {
                    // Stamps the time and clears the flag before writing, so the stored row
                    // carries both.
                    user.setLastUpdated(new Date());
                    user.setSqlUpdateNeeded(false);
                    userDao.update(user);
                    AppLog.verbose("Database: User updated");
                }
            }
        }

    }

}
