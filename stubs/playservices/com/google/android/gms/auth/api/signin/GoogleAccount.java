package com.google.android.gms.auth.api.signin;

/**
 * Part of the Play services sign-in stand-in, no Play services class: the one Google account that
 * the stand-in's sign-in signs in with. A test or the launcher may set it before the sign-in.
 */
public final class GoogleAccount {
    /**
     * Address of the account; null makes every sign-in fail.
     */
    public static String email = "google.user@example.com";

    private GoogleAccount() {
    }

    /**
     * @return the server auth code of the account, the same on every sign-in
     */
    public static String serverAuthCode() {
        return "google-code-" + email;
    }
}
