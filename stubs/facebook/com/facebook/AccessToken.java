package com.facebook;

/**
 * Stand-in for the Facebook SDK's AccessToken: the token of the current login, set by the
 * stand-in LoginManager.
 */
public final class AccessToken {
    /**
     * The token lives only in this field and is lost with the process, unlike the SDK, which
     * persists it.
     */
    private static AccessToken current;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    /**
     * @return the token of the last login, or null when logged out
     */
    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }
}
