package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for Play services' GoogleApiAvailability: reports the result code of
 * {@link GooglePlayServicesUtil}; no error is user-resolvable.
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    /**
     * @return the one instance
     */
    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * @return 0 when available, else an error code
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
    }

    /**
     * @return false: there is nothing here that could repair Play services
     */
    public boolean isUserResolvableError(int errorCode) {
        // Play services answers true for codes such as missing, disabled or outdated Play
        // services.
        return false;
    }

    /**
     * A plain dialog naming the error code; cancelling it calls the listener.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode, DialogInterface.OnCancelListener cancelListener) {
        // The requestCode is ignored and no button starts a resolution.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .create();
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }
}
