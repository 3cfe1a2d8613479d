/*
 * Turns failed backend HTTP responses into a BackendException stored on a BackendResult, and
 * updates the AndroidUser to match. All four onFailure overloads pass to one handler, which
 * branches on the HTTP status and, for a 400 with a JSON body, on the backend code inside it. User
 * changes are only marked with the sql-update flag, so a later save persists them. For
 * registrations that already exist, the parsed login method and email hash are also handed back as
 * result data.
 */
package unnamed;

import de.miralor.applike.androidbackendcommunication.AndroidUser;

import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BackendException.ErrorType;

/**
 * A BackendResponseHandler receives a failed HTTP Response from the backend and handles the response.
 */
public class BackendResponseHandler extends ResponseHandler {
    /**
     * Used only to tell an email registration apart when the email is already taken.
     */
    private final String requestPath;
    /**
     * Collects the HTTP status, backend code, exception and optional data for whoever started the
     * request.
     */
    private final BackendResult result;
    /**
     * Changed in place by the status branches and by the backend-code branches.
     */
    private final AndroidUser user;

    public BackendResponseHandler(final String requestPath, final BackendResult result, final AndroidUser user) {
        this.result = result;
        this.user = user;
        this.requestPath = requestPath;
    }

    /**
     * Returns null when details or type is missing, JSON null or an unknown value: "Google" gives
     * GOOGLE, while "twitter" gives null.
     */
    private static AndroidUser.LoginMethod parseLoginMethod(final JSONObject response) throws JSONException {
        if (response != null && response.has("details") && !response.get("details").equals(JSONObject.NULL)) {
            JSONObject details = response.getJSONObject("details");

            if (details.has("type") && !details.get("type").equals(JSONObject.NULL)) {
                // Locale.ROOT keeps the lowercasing the same on every device locale.
                switch (details.getString("type").toLowerCase(Locale.ROOT)) {
                    case "facebook":
                        return AndroidUser.LoginMethod.FACEBOOK;
                    case "google":
                        return AndroidUser.LoginMethod.GOOGLE;
                    case "line":
                        return AndroidUser.LoginMethod.LINE;
                    case "kakao":
                        return AndroidUser.LoginMethod.KAKAO;
                    case "email":
                        return AndroidUser.LoginMethod.EMAIL;
                    default:
                        break;
                }
            }
        }

        return null;
    }

    private void handleFailure(final int statusCode, final HttpHeaders headers, final Object response, final Throwable throwable) {
        // The status is recorded before any branching, so it is set for every failure.
        result.setStatusCode(statusCode);

        if (statusCode == 401) {
            // The server's Date header and the local time are logged together, so clock skew shows
            // up next to the rejected credentials.
            Date headerDate = DateUtils.formatFromHeaderDate(headers.get("date"));
            String headerDateString = headerDate != null ? DateUtils.formatToBackendDateWithMilliSeconds(headerDate) : "null";
            String nowString = DateUtils.formatToBackendDateWithMilliSeconds(new Date());
            String dates = "BackendDate: " + headerDateString + " - LocalDate: " + nowString;
            AppLog.error("Credentials not valid, do logout: " + response, dates, throwable, null);

            // Drops the token and its expiry and blocks further authentication until that flag is
            // set again.
            user.setLastAuthenticationDate(null);
            user.setBearerToken("");
            user.setTokenExpires(0L);
            user.setAuthenticationAllowed(false);
            user.setSqlUpdateNeeded(true);

            result.setException(new BackendException("Credentials not valid: " + response, throwable));
        } else if (statusCode == 403) {
            user.setDisabled(true);
            user.setSqlUpdateNeeded(true);

            // Carries 403 as its code, with an empty message and no cause.
            result.setException(new BackendException("", statusCode, null));
        } else if (statusCode == 404) {
            AppLog.debug("Requested Url not found");

            result.setException(new BackendException("Requested Url not found: " + response, throwable));
        } else if (statusCode == 502) {
            // In this branch and the generic one below, backendCode holds the HTTP status and
            // extra holds the raw response text. The generic one also takes a 400 without a
            // backend code.
            result.setException(new BackendException("Bad Gateway: Server is unavailable", statusCode, response.toString(), throwable));
        } else if (statusCode != 400 || !(response instanceof JSONObject) || ((JSONObject) response).isNull("code")) {
            // Reached by any other status, and by a 400 whose body is not a JSONObject or whose
            // "code" is missing or JSON null, because isNull is true in both cases.
            AppLog.warn("Got failure (UUID: " + user.getUUID() + ", code " + statusCode + "): ", throwable);
            result.setException(new BackendException("Got failure (code " + statusCode + "): ", statusCode, response.toString(), throwable));
        }

        // Only a 400 with a JSON body is handled here. Together with the chain above, each failure
        // sets exactly one exception.
        if (response instanceof JSONObject && statusCode == 400) {
            final JSONObject json = (JSONObject) response;

            try {
                if (json.has("code") && !json.get("code").equals(JSONObject.NULL)) {
                    final int backendCode = json.getInt("code");
                    // The raw backend code is stored even when it matches no ErrorType.
                    result.setBackendstatusCode(backendCode);

                    String jsonString = json != null ? json.toString() : "null";
                    int code;
                    String message;

                    // Unknown codes fall back to UNKNOWN, so the switch and getName below never
                    // see null.
                    ErrorType type = ErrorType.getType(backendCode);
                    if (type == null) {
                        type = ErrorType.UNKNOWN;
                    }

                    message = "Backend responded with " + type.getName() + " [" + backendCode + "], HTTP code " + statusCode;
                    String info = "Response: " + jsonString;

                    // Only these four types change the user. All others only build the exception.
                    switch (type) {
                        case USER_NOT_FOUND:
                            user.setSqlUpdateNeeded(true);
                            break;
                        case USER_ANDROID_ID_DUPLICATE:
                            AppLog.debug("Create Account on backend not needed anymore, set to created locally");
                            user.setCreateDate(new Date());
                            user.setRegisterDate(new Date());
                            user.setAuthenticationAllowed(false);
                            user.setSqlUpdateNeeded(true);

                            if (json != null) {
                                try {
                                    if (json.has("details") && !json.get("details").equals(JSONObject.NULL)) {
                                        JSONObject details = json.getJSONObject("details");
                                        AndroidUser.LoginMethod loginMethod = parseLoginMethod(json);
                                        // A missing or unrecognised type stores a null login
                                        // method on the user.
                                        user.setLoginMethod(loginMethod);
                                        // Falls back to the current uuid when details has none or JSON null.
                                        String uuid = details.isNull("uuid") ? user.getUUID() : details.optString("uuid");
                                        user.setUUID(uuid);
                                        if (details.has("email_hash") && !details.get("email_hash").equals(JSONObject.NULL)) {
                                            user.setEmailHash(details.getString("email_hash"));
                                        }
                                    }
                                } catch (JSONException e) {
                                    AppLog.error("Could not get login type from error details: ", e);
                                }
                            }
                            break;
                        //register email
                        //duplicate email address
                        case USER_EMAIL_IS_TAKEN:
                            // Flags the user and blocks authentication only for the email
                            // registration path. Other paths just log.
                            if (requestPath.equals("/api/mobile/user/register/email")) {
                                user.setSqlUpdateNeeded(true);
                                user.setAuthenticationAllowed(false);
                            }
                            AppLog.debug("Email already taken, need to login with password associated with account");
                            break;
                        case USER_IS_ALREADY_REGISTERED:
                            // Sent back through result data. Either field stays null when details
                            // lack it or cannot be parsed.
                            final RegisteredAccount registeredUser = new RegisteredAccount();
                            AndroidUser.LoginMethod loginMethod = null;
                            String emailHash = null;

                            try {
                                loginMethod = parseLoginMethod(json);
                                if (json != null && json.has("details") && !json.get("details").equals(JSONObject.NULL)) {
                                    JSONObject details = json.getJSONObject("details");

                                    if (details.has("email_hash") && !details.get("email_hash").equals(JSONObject.NULL)) {
                                        emailHash = details.getString("email_hash");
                                    }
                                }
                            } catch (JSONException e) {
                                AppLog.error("Could not get login type from error details: ", e);
                            }

                            registeredUser.loginMethod = loginMethod;
                            registeredUser.emailHash = emailHash;

                            user.setSqlUpdateNeeded(true);
                            user.setAuthenticationAllowed(false);

                            result.setData(registeredUser);
                            break;
                        default:
                            break;
                    }

                    // The exception carries the enum's code, not the raw one: backend code 999
                    // becomes UNKNOWN with code -1, while the message still shows [999].
                    code = type.getCode();
                    result.setException(new BackendException(message, code, throwable));
                    AppLog.error(message, info, throwable, null);
                }
            } catch (JSONException e) {
                // Reached when "code" is not an int, for example a non-numeric string. This
                // exception replaces any set earlier.
                final String informationMessage = "Could not get backend code from JSONObject response: " + response;
                result.setException(new BackendException(informationMessage, e));
                AppLog.error(informationMessage, e);
            }
        }
    }

    @Override
    public void onFailure(int statusCode, HttpHeaders headers, String responseString, Throwable throwable) {
        // All four overloads share one path. Only a JSONObject body has its backend code read; a
        // 400 delivered as a string, array or bytes gets the generic exception.
        handleFailure(statusCode, headers, responseString, throwable);
    }

    @Override
    public void onFailure(int statusCode, HttpHeaders headers, JSONObject response, Throwable throwable) {
        handleFailure(statusCode, headers, response, throwable);
    }

    @Override
    public void onFailure(int statusCode, HttpHeaders headers, JSONArray response, Throwable throwable) {
        handleFailure(statusCode, headers, response, throwable);
    }

    @Override
    public void onFailure(int statusCode, HttpHeaders headers, byte[] response, Throwable throwable) {
        handleFailure(statusCode, headers, response, throwable);
    }

    @Override
    public void onRetry(final int retryNo) {
        // Only logs the attempt number and changes nothing on the result or the user.
        AppLog.debug("Retrying: did number: " + retryNo);
    }
}
