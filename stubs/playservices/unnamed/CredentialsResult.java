package unnamed;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Play services' CredentialRequestResult: the status of a credential request and the credential
 * found (null when none).
 */
public final class CredentialsResult implements Result {
    private final Status status;
    private final Credential credential;

    public CredentialsResult(Status status, Credential credential) {
        this.status = status;
        this.credential = credential;
    }

    public static CredentialsResult fromStatus(Status status) {
        return new CredentialsResult(status, null);
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
