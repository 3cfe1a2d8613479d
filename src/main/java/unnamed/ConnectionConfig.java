/*
 * A mutable holder for per-connection settings: timeout, cache use and whether redirects are
 * followed.
 */
package unnamed;

/**
 * Settings applied to every connection an {@link HttpClient} opens.
 */
public final class ConnectionConfig {

    /** Connect and read timeout in milliseconds; 0 waits forever. */
    private int connectionTimeout;
    private boolean useCaches;
    /**
     * Redirects are followed unless this is turned off. Caches stay off until they are set,
     * because a boolean field starts false.
     */
    private boolean instanceFollowRedirects = true;

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public boolean isUseCaches() {
        return useCaches;
    }

    public void setUseCaches(boolean useCaches) {
        this.useCaches = useCaches;
    }

    public boolean isInstanceFollowRedirects() {
        return instanceFollowRedirects;
    }

    public void setInstanceFollowRedirects(boolean instanceFollowRedirects) {
        this.instanceFollowRedirects = instanceFollowRedirects;
    }
}
