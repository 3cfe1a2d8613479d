package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Play services' GoogleSignInAccount: the account a sign-in returned.
 */
public class GoogleSignInAccount {
    private final String email;
    private final String serverAuthCode;

    public GoogleSignInAccount(String email, String serverAuthCode) {
        this.email = email;
        this.serverAuthCode = serverAuthCode;
    }

    public String getEmail() {
        return email;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
