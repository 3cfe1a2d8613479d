package com.google.android.gms.common;

/**
 * Stand-in for Play services' GooglePlayServicesRepairableException.
 */
public class GooglePlayServicesRepairableException extends Exception {
    /**
     * Takes no Intent, unlike Play services' constructor.
     */
    public GooglePlayServicesRepairableException(int errorCode, String message) {
        super(message + " (" + errorCode + ")");
    }
}
