package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

import unnamed.GoogleApiClient;

/**
 * Stand-in for Play services' Auth, of which only the sign-in API is used. The sign-in intent
 * names an activity no one answers here; whoever plays the user hands back any result intent, and
 * the sign-in then succeeds with {@link GoogleAccount}.
 */
public final class Auth {
    public static final SignInApi GoogleSignInApi = new SignInApi();

    private Auth() {
    }

    /**
     * Stand-in for Play services' GoogleSignInApi.
     */
    public static final class SignInApi {
        /**
         * Status code of a cancelled sign-in.
         */
        private static final int SIGN_IN_CANCELLED = 12501;

        private SignInApi() {
        }

        public Intent getSignInIntent(GoogleApiClient client) {
            // The client and its sign-in options are ignored; Play services builds the intent from
            // them.
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        }

        /**
         * @param data the result intent of the sign-in activity; null when it was cancelled
         */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null || GoogleAccount.email == null) {
                return new GoogleSignInResult(new Status(SIGN_IN_CANCELLED), null);
            }
            return new GoogleSignInResult(Status.RESULT_SUCCESS, new GoogleSignInAccount(GoogleAccount.email, GoogleAccount.serverAuthCode()));
        }
    }
}
