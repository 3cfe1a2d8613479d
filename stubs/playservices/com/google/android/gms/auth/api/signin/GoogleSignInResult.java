package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

import unnamed.Result;

/**
 * Stand-in for Play services' GoogleSignInResult: the outcome of a sign-in, with the account on
 * success.
 */
public class GoogleSignInResult implements Result {
    private final Status status;
    private final GoogleSignInAccount account;

    public GoogleSignInResult(Status status, GoogleSignInAccount account) {
        this.status = status;
        this.account = account;
    }

    public boolean isSuccess() {
        // Only code 0 succeeds; Play services also counts negative codes, such as a cached
        // success, as success.
        return status.getStatusCode() == 0;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
