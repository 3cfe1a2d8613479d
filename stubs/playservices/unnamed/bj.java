package unnamed;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Play services' Auth (renamed bj in this tree), of which only the sign-in API is
 * used. The sign-in intent names an activity no one answers here; whoever plays the user hands
 * back any result intent, and the sign-in then succeeds with {@link GoogleAccount}.
 */
public final class bj {
    public static final SignInApi GoogleSignInApi = new SignInApi();

    private bj() {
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
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        }

        /**
         * @param data the result intent of the sign-in activity; null when it was cancelled
         */
        public bx getSignInResultFromIntent(Intent data) {
            if (data == null || GoogleAccount.email == null) {
                return new bx(new Status(SIGN_IN_CANCELLED), null);
            }
            return new bx(Status.RESULT_SUCCESS, new GoogleSignInAccount(GoogleAccount.email, GoogleAccount.serverAuthCode()));
        }
    }
}
