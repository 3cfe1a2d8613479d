package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callback to deliver success or error messages. All methods do nothing by default and are meant to be overridden.
 */
public class AuthCallback {
    /**
     * Called when the request finished with success.
     *
     * @param statusCode The HTTP status code that was received.
     * @param content    The server's response message as JSONObject.
     */
    public void onSuccess(int statusCode, JSONObject content) {

    }

    /**
     * Called when the request finished with success.
     *
     * @param statusCode The HTTP status code that was received.
     * @param content    The server's response message as JSONArray.
     */
    public void onSuccess(int statusCode, JSONArray content) {

    }

    /**
     * Called when the request finished with success.
     *
     * @param statusCode The HTTP status code that was received.
     * @param content    The server's response message as raw bytes.
     */
    public void onSuccess(int statusCode, byte[] content) {

    }

    /**
     * Called when the request finished with success.
     *
     * @param statusCode The HTTP status code that was received.
     */
    public void onSuccess(int statusCode) {

    }

    /**
     * Called when the backend responded with issues.
     *
     * @param statusCode  The HTTP status code that was received.
     * @param backendCode A backendCode for issues, if there is.
     * @param error       The exception that happened.
     */
    public void onError(int statusCode, int backendCode, Exception error) {

    }

    /**
     * Called when the backend responded with issues.
     *
     * @param statusCode  The HTTP status code that was received.
     * @param backendCode A backendCode for issues, if there is.
     * @param error       An error message.
     */
    public void onError(int statusCode, int backendCode, String error) {

    }

    /**
     * Called when the backend responded with issues.
     *
     * @param statusCode The HTTP status code that was received.
     * @param error      The exception that happened.
     */
    public void onError(int statusCode, Exception error) {

    }

    /**
     * Called when the backend responded with issues.
     *
     * @param statusCode The HTTP status code that was received.
     * @param error      An error message.
     */
    public void onError(int statusCode, String error) {

    }

    /**
     * Called when an exception happened.
     *
     * @param exception The exception.
     */
    public void onError(Exception exception) {

    }

    /**
     * Called with an error message.
     *
     * @param error The error message.
     */
    public void onError(String error) {

    }

    /**
     * Called when a method was called which needs the user to login before he can actually use it.
     *
     * @param message The message (for logging purposes).
     */
    public void onNeedsLogin(String message) {
        // This is the only callback with default behaviour: it logs a warning so an unhandled
        // login requirement is not silent. The message argument is not included in the log.
        AppLog.warn("User needs to login but callback method is not overridden");
    }

    /**
     * Called when the request finished with success.
     */
    public void onSuccess() {

    }

    /**
     * Called when registration wasn't successful because there already was a user with the given email address registered.
     */
    public void onEmailAlreadyTaken() {

    }

    /**
     * The given email was wrong.
     */
    public void onEmailWrong() {

    }

    /**
     * Called when the user is already registered.
     *
     * @param registeredUser Login method and email hash of the existing registration.
     */
    public void onAlreadyRegistered(final RegisteredAccount registeredUser) {

    }
}
