package com.google.android.gms.common;

/**
 * Stand-in for Play services' ConnectionResult: why a connection to Google APIs failed.
 */
public final class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult(" + errorCode + ")";
    }
}
