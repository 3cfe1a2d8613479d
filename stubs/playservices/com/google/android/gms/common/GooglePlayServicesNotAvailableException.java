package com.google.android.gms.common;

/**
 * Stand-in for Play services' GooglePlayServicesNotAvailableException.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
    /**
     * Unlike Play services, keeps no public errorCode field.
     */
    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available: " + errorCode);
    }
}
