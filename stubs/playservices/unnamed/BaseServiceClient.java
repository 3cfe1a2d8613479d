package unnamed;

import android.content.Context;
import android.os.IInterface;

/**
 * Stand-in for Play services' GmsClient: a client bound to one service. Nothing here binds to a Play services
 * service, so {@link #getService()} stays null.
 */
public abstract class BaseServiceClient implements GoogleApi.Connection {
    private final Context context;
    private IInterface service;

    protected BaseServiceClient(Context context) {
        this.context = context;
    }

    public final Context getContext() {
        return context;
    }

    public final IInterface getService() {
        return service;
    }
}
