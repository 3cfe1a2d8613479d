package unnamed;

import android.content.Context;
import android.os.Looper;

/**
 * Stand-in for Play services' Auth.CREDENTIALS_API: the credentials API, served by a CredentialsClient.
 */
public final class CredentialsApis {
    public static final GoogleApi<Object> CREDENTIALS_API = new GoogleApi<>("Auth.CREDENTIALS_API",
            new GoogleApi.ClientBuilder<CredentialsClient, Object>() {
                @Override
                public CredentialsClient buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options,
                        GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
                    // Only the context is used; the looper, settings, options and listeners are
                    // dropped.
                    return new CredentialsClient(context);
                }
            }, new GoogleApi.ClientKey<CredentialsClient>());

    private CredentialsApis() {
    }
}
