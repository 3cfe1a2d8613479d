package unnamed;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Play services' GoogleSignInResult (renamed bx in this tree): the outcome of a
 * sign-in, with the account on success.
 */
public class bx implements Result {
    private final Status status;
    private final GoogleSignInAccount account;

    public bx(Status status, GoogleSignInAccount account) {
        this.status = status;
        this.account = account;
    }

    public boolean isSuccess() {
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
