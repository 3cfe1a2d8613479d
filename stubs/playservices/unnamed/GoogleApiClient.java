package unnamed;

/**
 * Stand-in for Play services' GoogleApiClient: runs API calls on its connected clients.
 */
public abstract class GoogleApiClient {
    /**
     * Queues the call until its client is connected.
     */
    public abstract <A extends ApiCall> A enqueue(A call);

    /**
     * Told when the connection comes up or goes down.
     */
    public interface ConnectionCallbacks {
    }

    /**
     * Told when a connection fails.
     */
    public interface OnConnectionFailedListener {
    }
}
