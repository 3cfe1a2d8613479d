/*
 * Keeps the finished request's connection so a caller can close it later.
 */
package unnamed;

import java.net.HttpURLConnection;

/**
 * Handle of a request made by {@link HttpClient}. The client runs the request on the calling thread,
 * so the response has been handled by the time the caller gets this handle.
 */
public final class RequestHandle {

    private final HttpURLConnection connection;

    RequestHandle(HttpURLConnection connection) {
        this.connection = connection;
    }

    /**
     * Closes the connection of the request.
     *
     * @param mayInterruptIfRunning unused: the request has already finished
     */
    public void cancel(boolean mayInterruptIfRunning) {
        // A handle built without a connection makes cancel do nothing.
        if (connection != null) {
            connection.disconnect();
        }
    }
}
