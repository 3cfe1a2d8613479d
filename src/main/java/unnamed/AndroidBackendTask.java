/*
 * Runs one backend request on a background thread and reports its outcome to an AuthCallback on
 * the main thread. doInBackground hands the request array to runTask. runTask first turns away
 * disabled users. Unless the action is device creation, client registration or a network click, it
 * then logs in under a process-wide lock, calls the matching BackendAccount method, retries the
 * login after a 401, and saves the user through AndroidUserHelper. onPostExecute passes the
 * BackendResult to deliverResult, which maps status codes, user state and exceptions to callback
 * methods, and then drops the context reference. Exceptions raised inside the request flow are
 * caught and stored in the result, with the task's creation-time exception chained beneath them.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Process;

import de.miralor.applike.androidbackendcommunication.AndroidUser;
import de.miralor.applike.databaseutils.DatabaseHelper;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONArray;
import org.json.JSONObject;

final class AndroidBackendTask extends AsyncTask {

    /**
     * Static, so login calls from every task instance in the process run one at a time; the lock
     * guards only the login calls, not the action requests.
     */
    private final static Lock networkLock = new ReentrantLock();
    private AuthCallback listener;
    /**
     * Weak, so a pending task does not keep the context alive; get() can return null, and that
     * null is passed on to the backend calls and to deliverResult.
     */
    private WeakReference<Context> contextRef;
    /**
     * Read on the worker thread in runTask and on the main thread in deliverResult.
     */
    private volatile AndroidUser user;
    private BackendAccount backend;
    private AndroidUserHelper dataStore;
    private Exception rootCause;

    public AndroidBackendTask(Context context, AuthCallback listener, AndroidUser user) {
        this.listener = listener;
        this.contextRef = new WeakReference<>(context);
        this.user = user;

        this.backend = BackendAccount.getInstance(this.user);
        this.dataStore = new AndroidUserHelper(this.user);

        // A new Exception records the stack of the thread that builds the task; attachRootCause
        // chains it under later failures so logs show where the task was started, not only the
        // worker thread's stack.
        this.rootCause = new Exception();
    }

    /**
     * Puts rootCause at the bottom of e's cause chain: with no cause it becomes e's direct cause,
     * otherwise the deepest cause receives it. initCause throws IllegalStateException when a cause
     * was already set, for example when the same exception arrives twice; that is logged and e
     * keeps its chain.
     */
    private void attachRootCause(Exception e) {
        try {
            if (e != null && this.rootCause != null) {
                Throwable cause = e.getCause();

                if (cause == null) {
                    e.initCause(this.rootCause);
                } else {
                    while (cause.getCause() != null) {
                        cause = cause.getCause();
                    }

                    cause.initCause(this.rootCause);
                }
            }
        } catch (Exception ex) {
            AppLog.error("Could not init root cause", ex);
        }
    }

    /**
     * Executes the first of the given requests against the backend, authenticating first where needed.
     *
     * @param requests
     *            one or more {@link TaskRequest} objects
     * @return the result of the request
     */
    protected final BackendResult runTask(TaskRequest... requests) {
        BackendResult result = new BackendResult();
        // May be null if the context has already been collected.
        Context context = this.contextRef.get();
        // Only the first request is used; an empty array throws here, before the try, so that
        // error is not turned into a result.
        TaskRequest request = requests[0];

        try {
            AppLog.debug("TaskMethod: " + request.taskMethod + " - " + request.url);

            // The early return below hands back an empty result with no exception and status 0, so
            // deliverResult reports it as success unless its needs-login branch matches.
            if (this.user.isDisabled()) {
                // a disabled user may only reach the config and log endpoints, or create a device
                boolean isBlocked = request.url == null || !(request.url.equals("/api/mobile/config") || request.url.equals("/api/mobile/log"));
                if (isBlocked && request.taskMethod != TaskMethod.CREATE_DEVICE)
                    return result;
            }
            // These three actions run without a prior login; every other action logs in first.
            if ((request.taskMethod == TaskMethod.CREATE_DEVICE || request.taskMethod == TaskMethod.REGISTER_CLIENT
                    || request.taskMethod == TaskMethod.CLICK_NETWORK) == false) {
                // Held around both login calls and released in finally, so a login that throws
                // still frees it for other tasks.
                networkLock.lock();
                try {
                    if (this.user.isAuthenticationAllowed()) {
                        if (LoginMethodHelper.isLoginMethodWithToken(request.loginMethod)) {
                            result = this.backend.loginWithToken(context, request.loginMethod, request.params);
                            if(result.hasException()) {
                                Exception e = result.getException();
                                attachRootCause(e);

                                result.setException(e);
                                return result;
                            }
                        }
                        // Runs even after a successful token login, and its result replaces the
                        // token-login result.
                        result = this.backend.loginAnonymously(context, request.params, request.forceAuth);
                    } else {
                        // When authentication is not allowed no network call is made; the flag is
                        // recorded and the empty result is returned without an exception.
                        this.user.setSqlUpdateNeeded(true);
                        return result;
                    }
                } finally {
                    networkLock.unlock();
                }
                // check if login was successfully, if so, continue, otherwise return
                this.dataStore.saveUser(context);
                // AUTHENTICATE_CLIENT stops here with the login result exactly as returned, error
                // or not, and without a root cause attached.
                if (request.taskMethod == TaskMethod.AUTHENTICATE_CLIENT) {
                    return result;
                } else if (result.hasException()) {
                    Exception e = result.getException();
                    attachRootCause(e);

                    result.setException(e);
                    return result;
                }
            }

            // Also runs when the stored token is the placeholder "NO_FCM_REGID_FOUND". Its result
            // is then overwritten, because every TaskMethod constant has a case below that either
            // assigns result or throws, so only the call's side effects remain.
            if (request.taskMethod != TaskMethod.CREATE_DEVICE && (this.user.getFcmToken() == null || this.user.getFcmToken().equals("NO_FCM_REGID_FOUND"))) {
                // send the FCM token if none is stored yet
                result = this.backend.sendFCMToken(context);
            }

            switch (request.taskMethod) {
                case GET_DATA:
                    result = this.backend.fetchData(context, request.url);
                    break;
                case GET_BINARY:
                    result = this.backend.getData(context, request.url, request.params);
                    break;
                case GET_BINARY_SYNC:
                    // Thrown inside the try, so the general catch below logs it and returns it as
                    // the result's exception.
                    throw new RuntimeException("TaskMethod.GET_BINARY_SYNC is not intended to run in the AndroidBackendTask");
                case SEND_DATA:
                    result = this.backend.sendData(context, request.url, request.params);
                    break;
                case SEND_DATA_JSON:
                    result = this.backend.sendDataJson(context, request.url, request.entity, request.headers);
                    break;
                case DOWNLOAD_USER:
                    result = this.backend.fetchUser(context);
                    break;
                case SEND_PROFILE_PICTURE:
                    // The second argument is passed as null; only the file is sent.
                    result = this.backend.updateUserData(context, null, request.file);
                    break;
                case UPDATE_USER:
                    result = this.backend.updateUser(context, request.params);
                    break;
                case CREATE_DEVICE:
                    // The challenge is expected to be a comma list. For example, "abc , xyz"
                    // splits to ["abc", "xyz"]: "abc" goes to createUser, and the bytes of "xyz"
                    // become the data of createUser's result. A string without a comma gives one
                    // element, so get(1) throws and the general catch turns that into an error
                    // result.
                    result = this.backend.fetchRegisterChallenge(context);

                    if (result.getResult() != null) {
                        String[] challengeSplitted = result.getResult().split("\\s*,\\s*");
                        List<String> challenges = Arrays.asList(challengeSplitted);
                        result = this.backend.createUser(context, challenges.get(0));
                        result.setData(challenges.get(1).getBytes());
                    } else {
                        AppLog.error("challenge null, abort createClient", "StatusCode: " + result.getStatusCode()
                                + ", BackendstatusCode: " + result.getBackendstatusCode() + ", Data: " + result.getData(), null, null);
                        return result;
                    }
                    break;
                case REGISTER_CLIENT:
                    result = this.backend.registerClient(context, request.loginMethod, request.params);
                    break;
                case AUTHENTICATE_CLIENT:
                    // handled and returned above, never expected here
                    throw new UnsupportedOperationException(requests[0].taskMethod + " should not be executed here");
                case CHECK_EMAIL_VERIFIED:
                    result = this.backend.verifyEmail(context);
                    break;
                case CHANGE_PASSWORD:
                    result = this.backend.changePassword(context, request.params);
                    break;
                case SHORTEN_URL:
                    result = this.backend.shortenUrl(context, request.params);
                    break;
                case SET_BANK_ACCOUNT:
                    result = this.backend.registerBankAccount(context);
                    break;
                case RESEND_EMAIL_VERIFICATION:
                    result = this.backend.resendVerification(context);
                    break;
                case CHANGE_EMAIL:
                    result = this.backend.changeEmail(context, request.params);
                    break;
                case CLICK_NETWORK:
                    result = this.backend.clickNetwork(context);
                    break;
            }

            // On a 401, authentication is re-enabled and an anonymous login without forced auth is
            // made. The original action is not repeated, so the caller receives the login result
            // instead of the action's result. Device creation is excluded.
            if (result.hasException() && result.getStatusCode() == 401 && request.taskMethod != TaskMethod.CREATE_DEVICE) {
                AppLog.warn("Authentication is required");

                networkLock.lock();
                try {
                    AppLog.info("Authentication failed so we try it automatically again before the user has to login manually");
                    this.user.setAuthenticationAllowed(true);
                    result = this.backend.loginAnonymously(context, request.params, false);
                } finally {
                    networkLock.unlock();
                }
            }

        } catch (SQLiteException e) {
            // Kept separate from the general catch only to log process and thread ids; both
            // branches store the exception in the result.
            attachRootCause(e);

            AppLog.wtf("FATAL ERROR: SQL exception while executing network request: ", "(PID: "
                    + Process.myPid() + ", TID: " + Process.myTid() + ")", e, context);
            result.setException(e);
        } catch (Exception e) {
            attachRootCause(e);

            AppLog.wtf("Bad Error in AndroidBackend class", e, context);
            result.setException(e);
        }

        // Reached after every path that does not return early. Persistence failures are logged and
        // chained but never change the returned result.
        try {
            this.dataStore.saveUser(context);
        } catch (SQLiteDatabaseLockedException e) {
            attachRootCause(e);

            AppLog.error("Caught SQLiteDatabaseLockedException while storing values. Reloading database instance in case the database is locked.", e, context);
            DatabaseHelper.reloadHelper(context);
        } catch (SQLException e) {
            attachRootCause(e);

            AppLog.error("Caught SQLException (error code " + e.getErrorCode() + ") while storing values.", e, context);
        } catch (SQLiteException e) {
            attachRootCause(e);

            AppLog.error("Caught SQL exception while storing values: ", "(PID: "
                    + Process.myPid() + ", TID: " + Process.myTid() + ")", e, context);
        } catch (Exception e) {
            attachRootCause(e);

            AppLog.error("An exception occurred while storing values: " + e.getMessage(), e, context);
        }

        return result;
    }

    /**
     * Delivers a result to the callback.
     *
     * @param context
     *            a {@link Context} reference
     * @param result
     *            the result as a {@link BackendResult} object
     * @param callback
     *            the callback
     */
    protected final void deliverResult(Context context, BackendResult result, AuthCallback callback) {
        // Branches are tried in order: backend status 203, backend status 212, needs-login,
        // exception, success, and only the first match runs. Exceptions from casts or callbacks
        // are chained and logged, not rethrown.
        try {
            if (callback == null) {
                // Replacing a null callback lets every branch call it without null checks.
                callback = new AuthCallback();
            }

            // For status 212 the data must be a RegisteredAccount; any other type throws
            // ClassCastException, which the outer catch logs.
            if (result.getBackendstatusCode() == 203) {
                callback.onEmailAlreadyTaken();
            } else if (result.getBackendstatusCode() == 212) {
                // there is an already existing user registered with this device
                callback.onAlreadyRegistered((RegisteredAccount) result.getData());
            } else if (this.user.isAuthenticationAllowed() == false && this.user.isRegistered() && this.user.getAuthenticationStatus() != AndroidUser.AuthenticationStatus.AUTHENTICATED) {
                // Reached only when authentication is off, the user is registered and not
                // AUTHENTICATED; it takes precedence over any exception in the result.
                callback.onNeedsLogin(this.user.getEmailHash());

            } else if (result.hasException()) {
                // Only the direct cause is checked, so a handshake failure nested deeper goes to
                // the generic error branch. In the SSL case the callback is not notified.
                if (result.getException().getCause() instanceof SSLHandshakeException) {
                    AppLog.errorRaw("Client certificate does not match server certificate " + result.getException().getMessage(), result.getException().getCause(), context);

                    SslErrorPopup.getInstance().showSSLErrorPopup();
                } else {
                    // All six overloads are called in turn, so a callback gets the error through
                    // whichever of them it overrides.
                    callback.onError(result.getException().getMessage());
                    callback.onError(result.getException());
                    callback.onError(result.getStatusCode(), result.getException().getMessage());
                    callback.onError(result.getStatusCode(), result.getException());
                    callback.onError(result.getStatusCode(), result.getBackendstatusCode(), result.getException().getMessage());
                    callback.onError(result.getStatusCode(), result.getBackendstatusCode(), result.getException());
                }
            } else {
                // Both untyped overloads always run, then at most one typed overload chosen by the
                // data's type; String or null data gets no typed call.
                callback.onSuccess();
                callback.onSuccess(result.getStatusCode());

                if (result.getData() instanceof JSONArray) {
                    callback.onSuccess(result.getStatusCode(), (JSONArray) result.getData());
                } else if (result.getData() instanceof JSONObject) {
                    callback.onSuccess(result.getStatusCode(), (JSONObject) result.getData());
                } else if (result.getData() instanceof byte[]) {
                    callback.onSuccess(result.getStatusCode(), (byte[]) result.getData());
                }
            }
        } catch (Exception e) {
            attachRootCause(e);

            AppLog.error("An exception occurred while executing a network action: " + e.getMessage(), e, context);
        }
    }

    @Override
    protected final Object doInBackground(Object[] taskRequests) {
        // The cast needs execute to receive an array whose runtime type is TaskRequest[]; a plain
        // Object[] throws ClassCastException.
        return this.runTask((TaskRequest[]) taskRequests);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Runs on the main thread; the finally clears the weak reference after every delivery
        // attempt, so the context is not held afterwards.
        BackendResult r = (BackendResult) result;
        try {
            this.deliverResult(this.contextRef.get(), r, this.listener);
        } finally {
            this.contextRef.clear();
        }
    }


    /**
     * Enumeration containing the possible networking actions.
     */
    public enum TaskMethod {
        /** Creates a new client device. */
        CREATE_DEVICE,
        /** Authenticates a client. */
        AUTHENTICATE_CLIENT,
        /** Manually registers a user. */
        REGISTER_CLIENT,
        /**
         * Fetches data from the server.
         */
        GET_DATA,
        /**
         * Sends a request to the server.
         */
        SEND_DATA,
        /**
         * Sends a request with a JSON entity to the server.
         */
        SEND_DATA_JSON,
        /** Checks whether the user email is verified. */
        CHECK_EMAIL_VERIFIED,
        /**
         * Sends profile picture data to the server.
         */
        SEND_PROFILE_PICTURE,
        /** Sends a request to update stored user data. */
        UPDATE_USER,
        /**
         * Downloads user data from the server.
         */
        DOWNLOAD_USER,
        /**
         * Downloads data from the server. This data must be binary.
         */
        GET_BINARY,
        /**
         * Downloads data from the server. This data must be binary.
         */
        GET_BINARY_SYNC,

        /**
         * Sets the bank account
         */
        SET_BANK_ACCOUNT,

        /**
         * changes password
         */
        CHANGE_PASSWORD,
        /**
         * changes email address
         */
        CHANGE_EMAIL,
        /**
         * resends a verification mail
         */
        RESEND_EMAIL_VERIFICATION,
        /**
         * notify the backend about a network click
         */
        CLICK_NETWORK,
        /**
         * shorten url
         */
        SHORTEN_URL
    }

}
