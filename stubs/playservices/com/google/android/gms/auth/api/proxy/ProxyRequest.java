package com.google.android.gms.auth.api.proxy;

/**
 * Stand-in for Play services' ProxyRequest: an HTTP request sent through the auth proxy (no fields
 * are read here).
 */
public final class ProxyRequest {
}
