package com.facebook;

/**
 * Part of the Facebook SDK stand-in, no SDK class: the one Facebook account that the stand-in's login
 * signs in with. A test or the launcher may set its fields before the login starts.
 */
public final class FacebookAccount {
    /**
     * Graph user id; the access token is derived from it and the email, so it stays the same per account.
     */
    public static String id = "100000000000001";
    /**
     * The account's email in the me-request JSON; empty: an account made with a phone number.
     */
    public static String email = "facebook.user@example.com";
    /**
     * Whether the login grants every requested permission.
     */
    public static boolean grantsAllPermissions = true;

    private FacebookAccount() {
    }

    /**
     * @return the access token of the account; it carries the email, which the backend replacement reads
     * from it as the real server would from the Graph API
     */
    public static String token() {
        return "fb-token-" + id + "-" + email;
    }
}
