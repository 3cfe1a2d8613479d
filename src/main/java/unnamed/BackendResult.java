package unnamed;

/**
 * Represents the result from a call to the backend.
 */
public final class BackendResult {

    /**
     * The HTTP status code, if any.
     */
    private int statusCode;

    /**
     * The backend status code, if any.
     */
    private int backendstatusCode;
    /**
     * An exception, if any.
     */
    private Exception exception;
    /**
     * Data, if any.
     */
    private Object data;
    /**
     * A String result, if any.
     */
    private String result;

    /**
     * A handle for the request, if any.
     */
    private RequestHandle requestHandle;

    /**
     * Returns the backendStatusCode
     */
    public final int getBackendstatusCode() {
        // Set separately from the HTTP status and 0 when never set. deliverResult treats 203 and
        // 212 specially.
        return this.backendstatusCode;
    }

    /**
     * Returns the data.
     *
     * @return the data as an object.
     */
    public final Object getData() {
        // May hold a JSONArray, JSONObject, byte array or RegisteredAccount; callers dispatch on
        // the runtime type.
        return this.data;
    }

    /**
     * Returns the exception, if any.
     *
     * @return an exception or {@code null}
     */
    public final Exception getException() {
        return this.exception;
    }

    /**
     * Returns the request handle.
     */
    public final RequestHandle getRequestHandle() {
        return this.requestHandle;
    }

    /**
     * Returns the result:
     *
     * @return a String containing the result.
     */
    public final String getResult() {
        return this.result;
    }

    /**
     * Returns the HTTP status code.
     *
     * @return the appropriate status code.
     */
    public final int getStatusCode() {
        return this.statusCode;
    }

    /**
     * Checks if there was an exception.
     *
     * @return true if there was anyone; false else.
     */
    public final boolean hasException() {
        // This is the only failure signal; a non-2xx status code alone does not count as an error.
        return this.exception != null;
    }

    /**
     * Sets the BackendStatusCode:
     */
    public final void setBackendstatusCode(int backendstatusCode) {
        this.backendstatusCode = backendstatusCode;
    }

    /**
     * Sets the data.
     *
     * @param data the data as an object.
     */
    public final void setData(Object data) {
        this.data = data;
    }

    /**
     * Sets an exception.
     *
     * @param exception an exception or {@code null}
     */
    public final void setException(Exception exception) {
        // Passing null clears the failure, so hasException becomes false.
        this.exception = exception;
    }

    /**
     * Sets the request handle.
     */
    public final void setRequestHandle(RequestHandle handle) {
        this.requestHandle = handle;
    }

    /**
     * Sets the result.
     *
     * @param result a String containing the result.
     */
    public final void setResult(String result) {
        this.result = result;
    }

    /**
     * Sets the HTTP status code.
     *
     * @param statusCode the appropriate status code.
     */
    public final void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

}
