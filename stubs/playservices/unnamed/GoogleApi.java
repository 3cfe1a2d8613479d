package unnamed;

import android.content.Context;
import android.os.Looper;

/**
 * Stand-in for Play services' Api: a named API, the builder of its client and the key the client is kept under.
 */
public final class GoogleApi<O> {
    private final String name;

    public <C extends Connection> GoogleApi(String name, ClientBuilder<C, O> builder, ClientKey<C> key) {
        // The builder and key are not kept, so nothing here builds a client from them.
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Any client of an API.
     */
    public interface AnyClient {
    }

    /**
     * A client with a connection to its service.
     */
    public interface Connection extends AnyClient {
    }

    /**
     * The key a built client is kept under.
     */
    public static final class ClientKey<C> {
    }

    /**
     * Builds the client of an API.
     */
    public abstract static class ClientBuilder<C extends Connection, O> {
        public abstract C buildClient(Context context, Looper looper, ClientSettings clientSettings, O options,
                GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener);
    }
}
