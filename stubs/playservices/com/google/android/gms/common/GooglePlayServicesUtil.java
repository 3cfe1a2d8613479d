package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Play services' GooglePlayServicesUtil: reports Play services as available unless a
 * test sets another result code.
 */
public final class GooglePlayServicesUtil {
    /**
     * The result code reported; 0 (ConnectionResult.SUCCESS) means available.
     */
    public static int resultCode = 0;

    private GooglePlayServicesUtil() {
    }

    /**
     * @param context any context (unused)
     * @return {@link #resultCode}
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return resultCode;
    }
}
