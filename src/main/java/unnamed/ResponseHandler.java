/*
 * Base class of request callbacks, with one empty method per outcome. Two methods forward by
 * default. The header-taking JSON success passes the body to the shorter onSuccess, and the
 * four-argument JSON failure calls the three-argument form. So a subclass may override either
 * level of each pair and still be reached.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the outcome of a request made by {@link HttpClient}, on the thread that made the request.
 * Every method does nothing by default; subclasses override the ones they need.
 * <p>
 * On a 2xx response {@link #onSuccess(int)} is called first, then the overload matching the body: a
 * JSON object, a JSON array, other text, or raw bytes for non-text content types; an empty body calls
 * no second overload. Any other status calls the onFailure overload matching the body (text is at
 * least ""). A request that gets no response calls {@link #onFailure(int, HttpHeaders, String, Throwable)}
 * with status 0 and the exception.
 */
public class ResponseHandler {

    public void onSuccess(int statusCode) {
    }

    public void onSuccess(int statusCode, String response) {
    }

    public void onSuccess(int statusCode, JSONObject response) {
    }

    public void onSuccess(int statusCode, JSONArray response) {
    }

    public void onSuccess(int statusCode, byte[] response) {
    }

    /**
     * Called for a JSON object body, with the response headers. By default passes the body on to
     * {@link #onSuccess(int, JSONObject)}.
     */
    public void onSuccess(int statusCode, HttpHeaders headers, JSONObject response) {
        onSuccess(statusCode, response);
    }

    /**
     * The default ignores the failure, so a subclass that must react to text errors or lost
     * connections has to override this one.
     */
    public void onFailure(int statusCode, HttpHeaders headers, String response, Throwable throwable) {
    }

    /**
     * Called for a JSON object body. By default passes it on to
     * {@link #onFailure(int, HttpHeaders, JSONObject)}.
     */
    public void onFailure(int statusCode, HttpHeaders headers, JSONObject response, Throwable throwable) {
        // The headers are passed on; the throwable is not.
        onFailure(statusCode, headers, response);
    }

    public void onFailure(int statusCode, HttpHeaders headers, JSONArray response, Throwable throwable) {
    }

    public void onFailure(int statusCode, HttpHeaders headers, byte[] response, Throwable throwable) {
    }

    public void onFailure(int statusCode, HttpHeaders headers, JSONObject response) {
    }

    /**
     * Called when the URL cannot be parsed. By default reported as a failure with the URL as text.
     */
    public void onMalformedURLFailure(int statusCode, HttpHeaders headers, String failingUrl, Throwable throwable) {
        onFailure(statusCode, headers, failingUrl, throwable);
    }

    /** Called before a request is sent again; {@link HttpClient} sends each request once. */
    public void onRetry(int retryNo) {
    }
}
