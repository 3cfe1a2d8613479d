package unnamed;

import android.content.Context;
import android.os.Looper;

/**
 * Stand-in for Play services' common service client (its service is a CommonService).
 */
public final class CommonClient extends BaseServiceClient {
    public CommonClient(Context context, Looper looper, ClientSettings clientSettings,
            GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
        // The looper, settings, callbacks and listener are ignored.
        super(context);
    }
}
