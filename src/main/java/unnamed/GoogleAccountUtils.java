/*
 * Reports the state of Play services, builds the system account picker for Google accounts and
 * remembers the picked account in a private preferences file. chooseGoogleAccount stores only the
 * account name from the picker's result. getChosenGoogleAccount rebuilds an Account from that name
 * with the Google type, and hasChosenGoogleAccount tests whether one was stored.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GoogleApiAvailability;

/**
 * The Google accounts of the device and the one the user chose to sign in with, which is kept in
 * the app's preferences.
 */
public final class GoogleAccountUtils {

    /**
     * State of Play services on the device.
     */
    public enum GoogleApiState {
        OK, OUTDATED, FAILED
    }

    private static final String ACCOUNT_TYPE = "com.google";
    private static final String PREFERENCES = "google_account";
    private static final String KEY_CHOSEN_ACCOUNT = "chosen_account";
    /**
     * Play services' result code for an installed but outdated version.
     */
    private static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;

    private GoogleAccountUtils() {
    }

    public static GoogleApiState isGoogleApiAvailabe(Context context) {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // 0 is the success code of Play services. Any code other than 0 and 2 counts as FAILED.
        if (resultCode == 0) {
            return GoogleApiState.OK;
        }
        return resultCode == SERVICE_VERSION_UPDATE_REQUIRED ? GoogleApiState.OUTDATED : GoogleApiState.FAILED;
    }

    /**
     * @return an intent that lets the user pick one of the device's Google accounts; its result
     * carries the account name under AccountManager.KEY_ACCOUNT_NAME
     */
    public static Intent getAccountPicker(String title, boolean alwaysPrompt) {
        // The null arguments mean no account is preselected and the choice is not limited to given
        // accounts. With alwaysPrompt false, the system may return the only account without
        // showing a dialog.
        return AccountManager.newChooseAccountIntent(null, null, new String[]{ACCOUNT_TYPE}, alwaysPrompt, title,
                null, null, null);
    }

    /**
     * Keeps the account of an account-picker result.
     */
    public static void chooseGoogleAccount(Context context, Intent data) {
        // Account rejects a missing or empty name, so data must carry KEY_ACCOUNT_NAME.
        chooseGoogleAccount(context, new Account(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME), ACCOUNT_TYPE));
    }

    public static void chooseGoogleAccount(Context context, Account account) {
        // apply writes to disk asynchronously, but a later read in the same process already sees
        // the new value.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(KEY_CHOSEN_ACCOUNT, account.name).apply();
    }

    public static boolean hasChosenGoogleAccount(Context context) {
        return getChosenGoogleAccount(context) != null;
    }

    /**
     * @return the chosen account, or null when none was chosen
     */
    public static Account getChosenGoogleAccount(Context context) {
        String name = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_CHOSEN_ACCOUNT, null);
        return name == null ? null : new Account(name, ACCOUNT_TYPE);
    }

    public static Account[] getGoogleAccounts(Context context) {
        return AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
    }
}
