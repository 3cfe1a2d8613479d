package de.miralor.applike.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ReceiverCallNotAllowedException;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import unnamed.AppLog;
import unnamed.AppPreferences;

/**
 * Methods to deal with the systems of the different devices the app is running on.
 */
public class DeviceUtils {

    public static final String DEFAULT_DEVICE_TYPE = "phone";

    // Google Play Services check returns code
    public static final int PLAY_SERVICES_RESOLVABLE = -1;
    public static final int PLAY_SERVICES_UNAVAILABLE = 0;
    public static final int PLAY_SERVICES_AVAILABLE = 1;

    public static final int RESULT_GOOGLE_PLAY_SERVICES_RESOLVED = 9881;

    /**
     * Returned by readAdvertiserId on the main thread, while in testing, or when the lookup fails.
     */
    public static final String DEFAULT_ADVERTISER_ID = "errorReading";

    static {
        // Catching Throwable keeps a failed load (UnsatisfiedLinkError) from breaking class
        // initialisation, so the Java methods here still work. Calling registerToken or
        // getNumberAccounts after such a failure throws UnsatisfiedLinkError instead.
        try {
            // loads the native library behind the native methods of this class
            System.loadLibrary("ed");
        } catch (Throwable t) {
            AppLog.error("Couldn't load ed library", t);
        }
    }

    /**
     * Method used to check Google Play Services.
     * - If the result is PLAY_SERVICES_AVAILABLE everything went fine
     * - If the result is PLAY_SERVICES_UNAVAILABLE something went wrong, Play Services unavailable
     * - If the result is PLAY_SERVICES_RESOLVABLE An error has been thrown but is resolvable,
     * an error dialog is shown with the request code RESULT_GOOGLE_PLAY_SERVICES_RESOLVED.
     *
     * @param activity activity owning the instance
     * @return the result of check, check the corresponding codes
     */
    public static int checkPlayServices(final Activity activity) {
        GoogleApiAvailability googleApiInstance = GoogleApiAvailability.getInstance();
        int resultCode = googleApiInstance.isGooglePlayServicesAvailable(activity);
        // Only result code 0 reports available. Any other code shows a dialog if it is
        // user-resolvable, and otherwise reports unavailable.
        if (resultCode != 0) {
            if (googleApiInstance.isUserResolvableError(resultCode)) {
                AppLog.logUserEvent("device_utils_user_sees_google_api_error_dialog", activity);
                // The request code lets the activity's onActivityResult recognise the return from
                // the resolution.
                Dialog errorDialog = googleApiInstance.getErrorDialog(activity, resultCode, RESULT_GOOGLE_PLAY_SERVICES_RESOLVED, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        AppLog.logUserEvent("device_utils_user_canceled_google_api_error_dialog_close_app", activity);
                        // cancelling the error dialog closes the activity
                        activity.finish();
                    }
                });
                errorDialog.show();
                return PLAY_SERVICES_RESOLVABLE;
            }

            return PLAY_SERVICES_UNAVAILABLE;
        }

        return PLAY_SERVICES_AVAILABLE;
    }

    /**
     * Implemented in the native "ed" library.
     */
    public static native String registerToken(Context context, String token);

    /**
     * Get the type of the current device. It can be 'tablet' or 'phone'.
     * It will try to calculate the diagonal of the screen, if it's at least 6.7 inches
     * then it's a tablet, else a phone.
     *
     * @param activity the activity that handles the display
     * @return "tablet" or "phone", the default phone device type on error
     */
    public static String getDeviceType(final Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        String deviceType;
        try {
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // This is the diagonal in inches, by Pythagoras over the physical width and height.
            // Example: 1080x1920 px at 420 dpi gives 2.57 and 4.57 in, so a diagonal of about
            // 5.25, which counts as a phone.
            double x = Math.pow((double) metrics.widthPixels / metrics.xdpi, 2);
            double y = Math.pow((double) metrics.heightPixels / metrics.ydpi, 2);
            double screenInches = Math.sqrt(x + y);

            // The bound is inclusive: exactly 6.7 inches counts as a tablet.
            if (screenInches >= 6.7) {
                deviceType = "tablet";
            } else {
                deviceType = "phone";
            }
        } catch (Exception e) {
            // Any exception, including a missing window manager or display, yields "phone".
            deviceType = DEFAULT_DEVICE_TYPE;
            AppLog.error("Error while trying to get the device type. Returning default device: phone", e, activity.getApplicationContext());
        }
        return deviceType;
    }

    /**
     * Check the device for binaries commonly installed when gaining root permissions
     *
     * @return true if device is rooted
     */
    public static boolean isDeviceRooted() {
        // Any one existing path counts as rooted. The files are only checked for existence, never
        // executed.
        String[] suCommands = new String[]{
                "/system/app/Superuser.apk",
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su"
        };
        for (String suCommand : suCommands) {
            if (new File(suCommand).exists()) {
                return true;
            }
        }
        return false;
    }

    public static void hideSoftKeyboard(Activity activity) {
        // Without a focused view there is no window token to hide the keyboard from.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Verifies if the current device date and time are within a week of the given time.
     *
     * @param loginMoment the reference time
     * @return true if device time is less than a week before or after the given time.
     */
    public static boolean isLocalTimeValid(Date loginMoment) {
        Date currentTime = Calendar.getInstance().getTime();
        long weekInMillis = android.text.format.DateUtils.WEEK_IN_MILLIS;
        Date oneWeekBeforeNow = new Date(loginMoment.getTime() - weekInMillis);
        Date oneWeekAfterNow = new Date(loginMoment.getTime() + weekInMillis);

        // Both bounds are measured from loginMoment, not from the current time, and both are
        // exclusive. Exactly one week away is not valid.
        return currentTime.after(oneWeekBeforeNow)
                && currentTime.before(oneWeekAfterNow);
    }

    /**
     * Ask Google Play Services for the advertiser ID
     * This must be called from outside the UI thread, will
     * fail silently otherwise and return a default value.
     *
     * @param context context of the app. We will grab the application context of it.
     * @return the advertiser Id or a placeholder value.
     */
    public static String readAdvertiserId(Context context) {
        // The advertising id lookup blocks, so on the main thread it is skipped and the default is
        // returned.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            String advertiserId = DEFAULT_ADVERTISER_ID;
            // While the app is in testing, the default is returned even off the main thread.
            if (!AppPreferences.isAppInTesting(context)) {
                try {
                    // Any of the caught exceptions leaves advertiserId at DEFAULT_ADVERTISER_ID.
                    advertiserId = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext()).getId();
                } catch (IllegalStateException | GooglePlayServicesNotAvailableException | IOException | GooglePlayServicesRepairableException | ReceiverCallNotAllowedException e) {
                    AppLog.error("Could not read the advertising id", e);
                }
            }
            return advertiserId;
        }
        return DEFAULT_ADVERTISER_ID;
    }

    /**
     * Get the free space on the device, if the device takes into account the InternalStorage
     * and the ExternalStorage. If the ExternalStorage is emulated then we won't consider it.
     *
     * @param context the context to get access to the app's directories
     * @return the amount of usable space in megabytes
     */
    public static long getFreeSpaceOnDevice(Context context) {
        long usableSpaceInternalStorage;
        File filesDir = context.getFilesDir();
        usableSpaceInternalStorage = new File(filesDir.getAbsoluteFile().toString()).getUsableSpace();
        long usableSpaceExternalStorage = 0;

        // Emulated external storage shares the internal partition, so it is not added again.
        if (!Environment.isExternalStorageEmulated()) {
            File externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir != null) {
                usableSpaceExternalStorage = externalFilesDir.getUsableSpace();
            }
        }

        long usableSpace = usableSpaceInternalStorage + usableSpaceExternalStorage;
        // Integer division truncates to whole MiB. Example: 1572864 bytes gives 1.
        return (usableSpace / 1024 / 1024);
    }

    /**
     * Check to see if Wi-Fi is enabled and connected to a network.
     *
     * @param context application context - needs ACCESS_WIFI_STATE permission
     * @return {@code true} if Wi-Fi is enabled and connected to a network
     */
    public static boolean isWifiConnected(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // While Wi-Fi is enabled but not associated, the network id is INVALID_NETWORK_ID.
            return wifiInfo.getNetworkId() != WifiConfiguration.INVALID_NETWORK_ID;
        }
        return false;
    }

    /**
     * Check if we're allowed to get usage stats of the system.
     *
     * @return true if application is allowed to see usage stats
     */
    @TargetApi(21)
    public static boolean isUsageAllowed(Context context) {
        // Below Lollipop, or while in testing, usage access is reported as allowed without a
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !AppPreferences.isAppInTesting(context)) {
            // get the mode of the usage stats app op for this app
            try {
                final PackageManager pm = context.getPackageManager();
                ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
                final AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                // Only MODE_ALLOWED counts. Other modes, such as MODE_DEFAULT, return false.
                int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName);
                return (mode == AppOpsManager.MODE_ALLOWED);

            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        return true;
    }

    public static native int getNumberAccounts();

}
