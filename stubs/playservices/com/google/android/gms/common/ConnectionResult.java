package com.google.android.gms.common;

/**
 * Stand-in for Play services' ConnectionResult: why a connection to Google APIs failed.
 */
public final class ConnectionResult {
}
