package unnamed;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Play services' credentials callback base: subclasses override the replies they expect; any other
 * reply throws, as in ProxyResponseCallback.
 */
public class CallbackStub extends CredentialsCallbacksStub {
    @Override
    public void onCredentialResult(Status status, Credential credential) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onStatusResult(Status status) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onStringResult(Status status, String string) {
        throw new UnsupportedOperationException();
    }
}
