package unnamed;

import android.content.Context;
import android.os.Looper;

/**
 * Stand-in for Play services' Auth.PROXY_API: the auth proxy API, served by a ProxyClient.
 */
public final class ProxyApis {
    public static final GoogleApi<Object> API = new GoogleApi<>("Auth.PROXY_API",
            new GoogleApi.ClientBuilder<ProxyClient, Object>() {
                @Override
                public ProxyClient buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options,
                        GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
                    // Only the context is used; the rest is dropped.
                    return new ProxyClient(context);
                }
            }, new GoogleApi.ClientKey<ProxyClient>());

    private ProxyApis() {
    }
}
