package unnamed;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Play services' BaseImplementation.ApiMethodImpl: one call of an API, run on its connected client;
 * the result is set through {@link #setResult}.
 */
public abstract class ApiCall<R, A extends GoogleApi.AnyClient> implements ResultHolder<R>, PendingResult<R> {
    private R result;

    /**
     * The api and client are ignored.
     */
    protected ApiCall(GoogleApi<?> api, GoogleApiClient client) {
    }

    @Override
    public void setResult(R result) {
        this.result = result;
    }

    protected abstract void runOnClient(A client) throws RemoteException;

    protected abstract R createFailedResult(Status status);
}
