/*
 * Wraps the client's calls to the mobile backend behind one lazily created, process-wide instance
 * that holds the single local user record loaded from the database. Most public methods follow one
 * path: they build a TaskRequest with a task method and, where needed, a URL, params, entity, file
 * or headers, wrap the shared user and the caller's callback in an AndroidBackendTask, and pass
 * both to AndroidUserHelper.executeTask. The getBinarySync overloads run the task on the calling
 * thread instead. resetPassword and sendSupportRequest post through an ApiClient and turn
 * responses into callback calls themselves.
 */
package unnamed;

import android.content.Context;

import de.miralor.applike.androidbackendcommunication.AndroidUser;
import de.miralor.applike.databaseutils.DatabaseHelper;

import java.io.File;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles all requests to the server, logout/registration/login and so on
 * Creating a user is done here also.
 */
public class AndroidBackend {

    /**
     * Paths are relative, with no host. In this class only the auth paths, the password reset, the
     * anonymous feedback and the referrer paths are referenced; the others are only declared here
     * as public constants.
     */
    public static final String LINK_MOBILE_USER_CREATE = "/api/mobile-anon/user/create";
    public static final String LINK_MOBILE_USER_CREATE_CHALLENGE = "/api/mobile-anon/user/register-challenge";
    public static final String LINK_MOBILE_AUTH_DEVICE = "/api/mobile-anon/auth/device";
    public static final String LINK_MOBILE_USER_EMAIL = "/api/mobile/user/email";
    public static final String LINK_MOBILE_USER_REFERRER = "/api/mobile/user/referrer";
    public static final String LINK_MOBILE_USER = "/api/mobile/user";
    public static final String LINK_MOBILE_USER_APP = "/api/mobile/user/app";
    public static final String LINK_MOBILE_USER_GOOGLEWALLET = "/api/mobile/user/google-wallet";
    public static final String LINK_MOBILE_USER_AFFILIATE = "/api/mobile/user/affiliate";
    public static final String LINK_MOBILE_URL_SHORTENER = "/api/mobile/url-shortener";
    public static final String LINK_MOBILE_USER_WALLET = "/api/mobile/user/wallet";
    public static final String LINK_MOBILE_QPCON_COUPON = "/api/mobile/qpcon/coupon/";
    public static final String LINK_MOBILE_QPCON_PRODUCTS = "/api/mobile/qpcon/products";
    public static final String LINK_MOBILE_MEDIA_IMAGE = "/api/mobile/media/image/";
    public static final String LINK_MOBILE_MEDIA_VIDEO_FETCH = "/api/mobile/media/video/fetch/";
    public static final String LINK_MOBILE_COTOCO_COUPON = "/api/mobile/cotoco/coupon/";
    public static final String LINK_MOBILE_COTOCO_PRODUCTS = "/api/mobile/cotoco/products";
    public static final String LINK_MOBILE_PARTNER_APPS_CATEGORIES = "/api/mobile/partner/app-categories";
    public static final String LINK_MOBILE_PARTNER_APPS_CATEGORY_ID = "/api/mobile/partner/apps/category/";
    public static final String LINK_MOBILE_PARTNER_APPS_AVAILABLE = "/api/mobile/partner/apps";
    public static final String LINK_MOBILE_PARTNER_APPS_SPECIFIC = "/api/mobile/partner/apps/";
    public static final String LINK_MOBILE_PARTNER_APPS_VIDEO = "/api/mobile/media/video/";

    /**
     * Holds the same string as LINK_MOBILE_PARTNER_APPS_SPECIFIC, so the two constants are
     * interchangeable wherever a path is built from them.
     */
    public static final String LINK_MOBILE_USER_APP_HIDE = "/api/mobile/partner/apps/";
    public static final String LINK_MOBILE_USER_APP_USAGE = "/api/mobile/user/app/usage";
    public static final String LINK_MOBILE_USER_FEEDBACK = "/api/mobile/user/feedback";
    public static final String LINK_MOBILE_USER_BANKACCOUNT = "/api/mobile/user/bankaccount";
    public static final String LINK_MOBILE_PAYOUT_TYPES = "/api/mobile/payout/types";
    public static final String LINK_MOBILE_PAYOUT_REQUEST = "/api/mobile/payout/request/";
    public static final String LINK_MOBILE_USER_APP_USAGE_HISTORY_ONE_YEAR_CUM = "/api/mobile/user/app/usage-history-one-year-cum";
    public static final String LINK_MOBILE_DEVICE_UPDATE = "/api/mobile/user/device";
    public static final String LINK_MOBILE_CONFIG = "/api/mobile/config";
    public static final String LINK_MOBILE_USER_LEVEL_UP_REWARD = "/api/mobile/user/level";
    public static final String LINK_MOBILE_USER_LEVEL = "/api/mobile/config/user-level";
    public static final String LINK_MOBILE_USER_RESEND_VERIFICATION = "/api/mobile/user/resend-verification";
    public static final String LINK_MOBILE_USER_REGISTER = "/api/mobile/user/register/email";
    public static final String LINK_MOBILE_USER_PASSWORD = "/api/mobile/user/password";
    public static final String LINK_MOBILE_USER_DEVICE_FCM = "/api/mobile/user/device/fcm";
    public static final String LINK_MOBILE_AUTH_FACEBOOK = "/api/mobile-anon/auth/facebook";
    public static final String LINK_MOBILE_USER_REGISTER_FACEBOOK = "/api/mobile/user/register/facebook";
    public static final String LINK_MOBILE_AUTH_GOOGLE = "/api/mobile-anon/auth/google";
    public static final String LINK_MOBILE_USER_REGISTER_GOOGLE = "/api/mobile/user/register/google";
    public static final String LINK_MOBILE_AUTH_KAKAO = "/api/mobile-anon/auth/kakao";
    public static final String LINK_MOBILE_USER_REGISTER_KAKAO = "/api/mobile/user/register/kakao";
    public static final String LINK_MOBILE_AUTH_LINE = "/api/mobile-anon/auth/line";
    public static final String LINK_MOBILE_USER_REGISTER_LINE = "/api/mobile/user/register/line";
    public static final String LINK_MOBILE_USER_PASSWORD_RESET = "/api/mobile-anon/user/password-reset";
    public static final String LINK_MOBILE_LOG = "/api/mobile/log";
    public static final String LINK_MOBILE_USER_ANON_FEEDBACK = "/api/mobile-anon/user/feedback";
    public static final String LINK_MOBILE_LOG_ANONYMOUSLY = "/api/mobile-anon/log";
    public static final String LINK_MOBILE_LOG_SYSTEM = "/api/mobile/log-system";
    public static final String LINK_MOBILE_USER_CLICK_NETWORK = "/api/mobile-anon/campaign/user/network";
    /**
     * Assigned once under the class lock in getInstance; volatile makes the fully constructed
     * object visible to threads that read the field outside the lock.
     */
    private static volatile AndroidBackend instance;
    /**
     * The one in-memory user shared with every AndroidBackendTask built here and with the session
     * helper; the constructor, loadAuthenticationStatusFromDatabase, setAndroidUserBankAccount and
     * the anonymous response handlers change its fields in place.
     */
    protected AndroidUser user;
    /**
     * Built from user in the constructor; used for the device JSON and for clearing the session on
     * logout.
     */
    private AndroidUserHelper session;

    /**
     * Private so that instances come only from getInstance. AppLog is configured first so the log
     * lines below use that configuration. If the query throws SQLException, the error is logged
     * and user and session both remain null, yet the object is still returned and cached by
     * getInstance.
     */
    private AndroidBackend(Context context) {
        AppLog.loadConfig(context);

        try {
            // Only the row with id 1 is read, so this class treats at most one stored user as the
            // local one; a missing row yields null and takes the fresh-user branch.
            user = DatabaseHelper
                    .getHelper(context)
                    .getAndroidUserDao()
                    .queryForId(1);
            if (user == null) {
                if (user == null)
                    user = new AndroidUser();

                // A new user gets a random password. BigInteger(130, random) is a non-negative
                // value below 2^130, and base 32 uses 5 bits per digit, so the string has at most
                // 26 characters (130 / 5).
                SecureRandom random = new SecureRandom();
                user.setLastUpdated(new Date());
                user.setPassword(new BigInteger(130, random).toString(32));

                // Authentication stays disabled for a user that has no stored row, and
                // sqlUpdateNeeded is set to true, the same flag the reset and support handlers set
                // after a successful response.
                user.setDeviceId("");
                user.setAndroidId(FeatureFlags.readAndroidId(context));
                user.setAuthenticationAllowed(false);
                user.setSqlUpdateNeeded(true);
            } else {
                // For a stored user, authentication is allowed exactly when isCreated reports
                // true.
                user.setAuthenticationAllowed(user.isCreated());
            }

            session = new AndroidUserHelper(user);

            // Runs for both the loaded and the freshly built user, so every startup logs the UUID
            // in use.
            AppLog.info("UUID: " + user.getUUID());
        } catch (SQLException e) {
            AppLog.error("An exception occurred while instantiating an AndroidBackend.", e);
        }
    }

    /**
     * Double-checked locking. The unsynchronized first check avoids taking the lock once the
     * instance exists, and the second check inside the lock stops two threads that both saw null
     * from building two instances. Only the context of the first successful call reaches the
     * constructor; later contexts are ignored here.
     */
    public static AndroidBackend getInstance(Context context) {
        if (instance == null) {
            synchronized (AndroidBackend.class) {
                if (instance == null)
                    instance = new AndroidBackend(context);
            }
        }
        return instance;
    }

    /**
     * for authentication without additional information like the email
     *
     * @param context  Android Context parameter
     * @param password the user password for authentication
     * @param callback callback to process the HTTP response
     */
    public void authenticateClient(Context context, String password,
                                   AuthCallback callback) {
        // Delegates with forceAuth set to false.
        authenticateClient(context, password, false, callback);
    }

    /**
     * Builds the auth request from the stored login method. The password argument doubles as the
     * provider token for the four token-based methods. With a null login method neither url nor
     * loginMethod is set, so the request carries only the uuid.
     */
    public void authenticateClient(Context context, String password, boolean forceAuth,
                                   AuthCallback callback) {
        AndroidBackendTask task = new AndroidBackendTask(context, callback,
                user);
        TaskRequest request = new TaskRequest();
        request.taskMethod = AndroidBackendTask.TaskMethod.AUTHENTICATE_CLIENT;
        request.forceAuth = forceAuth;

        RequestParams params = new RequestParams();
        params.put("uuid", user.getUUID());

        // Example: a user whose login method is EMAIL sends uuid and password to
        // LINK_MOBILE_AUTH_DEVICE, while a GOOGLE user sends uuid, method=oauth and token to
        // LINK_MOBILE_AUTH_GOOGLE.
        if (user.getLoginMethod() != null) {
            switch (user.getLoginMethod()) {
                case EMAIL: {
                    params.put("password", password);
                    request.url = LINK_MOBILE_AUTH_DEVICE;
                    request.loginMethod = AndroidUser.LoginMethod.EMAIL;
                    break;
                }
                // Only this branch adds method=oauth; the other token branches send just the
                // token.
                case GOOGLE: {
                    params.put("method", "oauth");
                    params.put("token", password);
                    request.url = LINK_MOBILE_AUTH_GOOGLE;
                    request.loginMethod = AndroidUser.LoginMethod.GOOGLE;
                    break;
                }
                case FACEBOOK: {
                    params.put("token", password);
                    request.url = LINK_MOBILE_AUTH_FACEBOOK;
                    request.loginMethod = AndroidUser.LoginMethod.FACEBOOK;
                    break;
                }
                case KAKAO: {
                    params.put("token", password);
                    request.url = LINK_MOBILE_AUTH_KAKAO;
                    request.loginMethod = AndroidUser.LoginMethod.KAKAO;
                    break;
                }
                case LINE: {
                    params.put("token", password);
                    request.url = LINK_MOBILE_AUTH_LINE;
                    request.loginMethod = AndroidUser.LoginMethod.LINE;
                    break;
                }
            }
        }

        // Params are attached after the switch, so every branch, including the one with no login
        // method, sends the uuid.
        request.params = params;
        AndroidUserHelper.executeTask(task, request);
    }

    /**
     * Sets no url, only the CHANGE_EMAIL task method and the email param.
     */
    public void changeBackendEmail(Context context, String email,
                                   AuthCallback callback) {
        AndroidBackendTask task = new AndroidBackendTask(context, callback,
                user);
        TaskRequest request = new TaskRequest();
        RequestParams params = new RequestParams();

        params.put("email", email);
        request.taskMethod = AndroidBackendTask.TaskMethod.CHANGE_EMAIL;
        request.params = params;

        AndroidUserHelper.executeTask(task, request);
    }

    /**
     * Sends both the old and the new password as params; no url is set on the request.
     */
    public void changeBackendPassword(Context context, String passwordOld,
                                      String passwordNew, AuthCallback callback) {
        AndroidBackendTask task = new AndroidBackendTask(context, callback,
                user);
        TaskRequest request = new TaskRequest();
        RequestParams params = new RequestParams();

        params.put("passwordNew", passwordNew);
        params.put("passwordOld", passwordOld);
        request.taskMethod = AndroidBackendTask.TaskMethod.CHANGE_PASSWORD;
        request.params = params;
        AndroidUserHelper.executeTask(task, request);
    }

    /**
     * Creates the device at the backend.
     *
     * @param context  the application context
     * @param callback callback to process the HTTP response
     */
    public void createDevice(Context context, final AuthCallback callback) {
        // The request has neither params nor url; only the task method and the shared user are
        // passed on.
        AndroidBackendTask task = new AndroidBackendTask(context, callback,
                user);
        TaskRequest request = new TaskRequest();
        request.taskMethod = AndroidBackendTask.TaskMethod.CREATE_DEVICE;
        AndroidUserHelper.executeTask(task, request);
    }

    /**
     * Returns the shared object itself, not a copy, so changes a caller makes to it are seen by
     * every later request.
     */
    public AndroidUser getAndroidUser() {
        return user;
    }

    /**
     * Asynchronous: the link is used as given for the request url, and the response reaches
     * callback through the task.
     */
    public void getBinary(Context context, String link, AuthCallback callback) {
        AndroidBackendTask task = new AndroidBackendTask(context, callback,
                user);
        TaskRequest request = new TaskRequest();
        request.url = link;
        request.taskMethod = AndroidBackendTask.TaskMethod.GET_BINARY;
        AndroidUserHelper.executeTask(task, request);
    }

    /**
     * Runs the task on the calling thread instead of through executeTask. The finally block makes
     * deliverResult run after getRequestHandle has been evaluated but before the method returns,
     * and also when getRequestHandle throws. Null params leave request.params at its default.
     */
    public RequestHandle getBinarySync(Context context, RequestParams params,
                                       String link, AuthCallback callback) {
        TaskRequest request = new TaskRequest();
        request.url = link;
        request.taskMethod = AndroidBackendTask.TaskMethod.GET_BINARY;
        if (params != null) {
            request.params = params;
        }

        AndroidBackendTask task = new AndroidBackendTask(context, callback,
                user);
        BackendResult result = task.runTask(request);
        try {
            return result.getRequestHandle();
        } finally {
            task.deliverResult(context, result, callback);
        }

    }

    /**
     * Same as the overload above, but the request never gets params.
     */
    public RequestHandle getBinarySync(Context context, String link,
                                       AuthCallback callback) {
        TaskRequest request = new TaskRequest();
        request.url = link;
        request.taskMethod = AndroidBackendTask.TaskMethod.GET_BINARY;

        AndroidBackendTask task = new AndroidBackendTask(context, callback,
                user);

        BackendResult result = task.runTask(request);

        try {
            return result.getRequestHandle();
        } finally {
            task.deliverResult(context, result, callback);
        }

    }

    /**
     * Asynchronous counterpart for GET_DATA; the link is the request url as given.
     */
    public void getData(Context context, String link, AuthCallback callback) {
        AndroidBackendTask task = new AndroidBackendTask(context, callback,
                user);
        TaskRequest request = new TaskRequest();
        request.url = link;
        request.taskMethod = AndroidBackendTask.TaskMethod.GET_DATA;
        AndroidUserHelper.executeTask(task, request);
    }

    /**
     * Fetching all informations about the device as JSON
     *
     * @param context the application context
     * @return JSONObject, or null if it could not be built
     */
    public JSONObject getDeviceInfosJson(Context context) {
        // Starts as null, so a JSONException from the session leaves null as the result.
        JSONObject jsonObject = null;
        try {
            jsonObject = session.getDeviceJson(context);
        } catch (JSONException e) {
            // ignored, null is returned
        }
        return jsonObject;
    }

    /**
     * Request shortened version of the given string from the backend
     *
     * @param context  Android Context parameter
     * @param urlLong  long url to be shortend
     * @param callback callback to process HTTP response
     */
    public void getShortUrl(Context context, String urlLong,
                            AuthCallback callback) {
        // Sends the long URL under the key url; no request url is set here.
        AndroidBackendTask task = new AndroidBackendTask(context, callback,
                user);
        TaskRequest request = new TaskRequest();
        RequestParams params = new RequestParams();

        params.put("url", urlLong);
        request.taskMethod = AndroidBackendTask.TaskMethod.SHORTEN_URL;
        request.params = params;
        AndroidUserHelper.executeTask(task, request);
    }

    /**
     * Carries only the task method; no params or url.
     */
    public void getUserClickNetwork(Context context, AuthCallback callback) {
        AndroidBackendTask task = new AndroidBackendTask(context, callback,
                user);
        TaskRequest request = new TaskRequest();
        request.taskMethod = AndroidBackendTask.TaskMethod.CLICK_NETWORK;
        AndroidUserHelper.executeTask(task, request);
    }

    /**
     * Carries only the DOWNLOAD_USER task method; the shared user passed to the task is the only
     * other input.
     */
    public void getUserDataFromBackend(Context context, AuthCallback callback) {
        AndroidBackendTask task = new AndroidBackendTask(context, callback,
                user);
        TaskRequest request = new TaskRequest();
        request.taskMethod = AndroidBackendTask.TaskMethod.DOWNLOAD_USER;
        AndroidUserHelper.executeTask(task, request);
    }

    /**
     * Carries only the CHECK_EMAIL_VERIFIED task method.
     */
    public void isEmailVerified(Context context, AuthCallback callback) {
        AndroidBackendTask task = new AndroidBackendTask(context, callback,
                user);
        TaskRequest request = new TaskRequest();
        request.taskMethod = AndroidBackendTask.TaskMethod.CHECK_EMAIL_VERIFIED;
        AndroidUserHelper.executeTask(task, request);
    }

    /**
     * Re-reads two selected columns for the current user's id and copies the
     * authentication-allowed flag and the last authentication date into the in-memory user; all
     * other fields keep their values. On SQLException the error is logged with the context and the
     * user is left unchanged.
     */
    public void loadAuthenticationStatusFromDatabase(Context context) {
        try {
            AndroidUser dbUser = DatabaseHelper
                    .getHelper(context)
                    .getAndroidUserDao()
                    .queryBuilder()
                    .selectColumns("isAuthenticationAllowed", "lastLoginDate")
                    .where().idEq(user.getId()).queryForFirst();

            AppLog.debug("dbUser authentication status - isAuthenticationAllowed: "
                    + dbUser.isAuthenticationAllowed() + " lastAuthenticationDate: "
                    + dbUser.getLastAuthenticationDate());

            user.setAuthenticationAllowed(dbUser.isAuthenticationAllowed());
            user.setLastAuthenticationDate(dbUser.getLastAuthenticationDate());
        } catch (SQLException e) {
            AppLog.error(
                    "Could not get value for authentication allowed from database",
                    e, context);
        }
    }


    /**
     * Logout from session, no callbacks
     *
     * @param context the application context
     */
    public void logoutClient(Context context) {
        // Delegates to the session helper; no callback fires and no request is built.
        session.clearSession(context);
    }

    /**
     * register a new user with just a social network
     *
     * @param loginMethod (e.g., google, facebook, kakao, line)
     * @param token       the token for authentication
     */
    public void registerClient(Context context, AndroidUser.LoginMethod loginMethod, String token, AuthCallback callback) {
        // Passes null as email and puts the token in the password slot, which the token branches
        // of the overload below send as token.
        registerClient(context, loginMethod, null, token, callback);
    }

    /**
     * loginMethod must be non-null, since a switch on a null enum throws NullPointerException. For
     * EMAIL, gender is sent only when the user has one, while dayOfBirth is always sent in the
     * user's string form.
     */
    public void registerClient(Context context, AndroidUser.LoginMethod loginMethod, String email, String password, final AuthCallback callback) {
        AndroidBackendTask task = new AndroidBackendTask(context, callback,
                user);
        TaskRequest request = new TaskRequest();
        request.taskMethod = AndroidBackendTask.TaskMethod.REGISTER_CLIENT;
        request.loginMethod = loginMethod;
        RequestParams params = new RequestParams();

        switch (loginMethod) {
            case EMAIL: {
                params.put("email", email);
                params.put("password", password);
                if (user.getGender() != null) {
                    params.put("gender", user.getGender().getName());
                }
                params.put("dayOfBirth", user.getDayOfBirthToString());
                break;
            }
            // No break: GOOGLE falls through into the shared token branch, so a GOOGLE
            // registration sends method=oauth plus token, while FACEBOOK, KAKAO and LINE send only
            // the token.
            case GOOGLE: {
                params.put("method", "oauth");
            }
            case FACEBOOK:
            case KAKAO:
            case LINE: {
                params.put("token", password);
                break;
            }
        }

        request.params = params;
        AndroidUserHelper.executeTask(task, request);
    }

    /**
     * Carries only the task method; the shared user supplies any other data the task needs.
     */
    public void resendEmailVerification(Context context,
                                        AuthCallback callback) {
        AndroidBackendTask task = new AndroidBackendTask(context, callback,
                user);
        TaskRequest request = new TaskRequest();
        request.taskMethod = AndroidBackendTask.TaskMethod.RESEND_EMAIL_VERIFICATION;
        AndroidUserHelper.executeTask(task, request);
    }

    /**
     * request to backend for reseting the users password
     *
     * @param context  Android Context parameter
     * @param email    the email of the user
     * @param callback callback to process the HTTP response
     */
    public void resetPassword(Context context, String email,
                              AuthCallback callback) {
        // Unlike the task-based methods, this posts directly with a new ApiClient to the anonymous
        // reset path. callback must be non-null, since every handler branch calls it.
        final ApiClient client = new ApiClient(context);
        RequestParams params = new RequestParams();
        params.put("email", email);

        client.post(context, LINK_MOBILE_USER_PASSWORD_RESET, params, null,
                true, new ResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        // On success the shared user is flagged with sqlUpdateNeeded, then the
                        // detailed and the no-argument onSuccess both run, in that order.
                        user.setSqlUpdateNeeded(true);
                        AppLog.debug("Password reset request successfully sent");
                        callback.onSuccess(statusCode, response);
                        callback.onSuccess();
                    }
                    @Override
                    public void onFailure(int statusCode, HttpHeaders headers, JSONObject response, Throwable throwable) {
                        // errorCode stays 0 when the body is null, has no code, or has a JSON null
                        // code. A parse error calls onError here and then still reaches the status
                        // check below, so the callback gets error calls from both places.
                        int errorCode = 0;

                        if (response != null) {
                            try {
                                if (response.has("code") && !response.get("code").equals(JSONObject.NULL)) {
                                    errorCode = response.getInt("code");
                                }
                            } catch (JSONException e) {
                                AppLog.error("parsing Json", e, context);
                                callback.onError("parsing Json Response Object");
                            }
                        }
                        // Only HTTP 400 with backend code 205 maps to onEmailWrong. Example:
                        // status 400 with code 205 calls onEmailWrong once; status 400 with no
                        // code leaves errorCode at 0 and takes the else path, which calls three
                        // onError overloads and logs.
                        if (statusCode == 400 && errorCode == 205) {
                            callback.onEmailWrong();
                            AppLog.cinfo("email for resetting password does not exit on backend", context);
                        } else {
                            callback.onError(statusCode, new BackendException(
                                    "something goes wrong while trying to reset the password: "
                                            + response));
                            callback.onError(
                                    "something goes wrong while trying to reset the password: "
                                            + response);
                            callback.onError(statusCode, "something goes wrong while trying to reset the password: " + response);
                            AppLog.error(
                                    "something goes wrong while trying to reset the password, status code: "
                                            + statusCode + ", response: "
                                            + response, throwable, context);
                        }
                    }
                    // Handles a body that was not parsed as JSON. No code can be read, so this
                    // always reports through two onError overloads and logs, and never calls
                    // onEmailWrong.
                    @Override
                    public void onFailure(int statusCode, HttpHeaders headers, String response, Throwable throwable) {
                        callback.onError(
                                "something goes wrong while trying to reset the password: "
                                        + response);
                        callback.onError(statusCode, "something goes wrong while trying to reset the password: " + response);
                        AppLog.error(
                                "something goes wrong while trying to reset the password, status code: "
                                        + statusCode + ", response: "
                                        + response, throwable, context);
                    }
                });
    }

    /**
     * Uploads the app users profile picture to the backend.
     */
    public void sendAppUserProfilePicture(Context context, File file, AuthCallback callback) {
        // The file travels in request.file rather than in params.
        AndroidBackendTask task = new AndroidBackendTask(context, callback, user);
        TaskRequest request = new TaskRequest();
        request.taskMethod = AndroidBackendTask.TaskMethod.SEND_PROFILE_PICTURE;
        request.file = file;
        AndroidUserHelper.executeTask(task, request);
    }

    /**
     * Generic request to backend with post data
     *
     * @param context  Android Context parameter
     * @param link     the link to post data to
     * @param params   the request params
     * @param callback callback to process the HTTP response
     */
    public void sendData(Context context, String link, RequestParams params,
                         AuthCallback callback) {
        // Generic POST: link and params are passed on unchanged.
        AndroidBackendTask task = new AndroidBackendTask(context, callback,
                user);
        TaskRequest request = new TaskRequest();
        request.taskMethod = AndroidBackendTask.TaskMethod.SEND_DATA;
        request.url = link;
        request.params = params;
        AndroidUserHelper.executeTask(task, request);
    }

    /**
     * Generic request to backend with post data
     *
     * @param context  Android Context parameter
     * @param link     the link to post data to
     * @param entity   the request entity
     * @param callback callback to process the HTTP response
     */
    public void sendDataJson(Context context, String link, JsonEntity entity,
                             AuthCallback callback) {
        // The JSON entity goes in request.entity, and no params are set.
        AndroidBackendTask task = new AndroidBackendTask(context, callback,
                user);
        TaskRequest request = new TaskRequest();
        request.taskMethod = AndroidBackendTask.TaskMethod.SEND_DATA_JSON;
        request.entity = entity;
        request.url = link;
        AndroidUserHelper.executeTask(task, request);
    }

    /**
     * Generic request to backend with post data
     *
     * @param context  Android Context parameter
     * @param link     the link to post data to
     * @param entity   the request entity
     * @param headers  defined specifically for the request
     * @param callback callback to process the HTTP response
     */
    public void sendDataJson(Context context, String link, JsonEntity entity,
                             HttpHeaders headers, AuthCallback callback) {
        // Same as the overload above, but also passes the request-specific headers.
        AndroidBackendTask task = new AndroidBackendTask(context, callback,
                user);
        TaskRequest request = new TaskRequest();
        request.taskMethod = AndroidBackendTask.TaskMethod.SEND_DATA_JSON;
        request.entity = entity;
        request.url = link;
        request.headers = headers;
        AndroidUserHelper.executeTask(task, request);
    }

    /**
     * Send referrer to backend
     *
     * @param context  Android Context parameter
     * @param referrer the referrer urls content
     */
    public void sendReferrer(final Context context, String referrer) {
        // Only a null referrer falls back to the stored campaign tracking content, read with an
        // empty default. If that stored value is empty, the method logs and returns without a
        // request. An empty string passed in directly is not checked and is sent.
        if (referrer == null) {
            referrer = AppPreferences.getCampaignTrackingContent(context, "");
            if (referrer.equals("")) {
                AppLog.error("Can't send referrer because it has not been set");
                return;
            }
        }

        RequestParams params = new RequestParams();
        params.put("referrer", referrer);
        // referrer is reassigned above, so it is not effectively final; this final copy lets the
        // anonymous callback read it.
        final String sentReferrer = referrer;

        // Goes through the singleton's sendData, so the request uses the shared user like any
        // other task.
        AndroidBackend.getInstance(context).sendData(context,
                LINK_MOBILE_USER_REFERRER, params, new AuthCallback() {
                    @Override
                    public void onError(Exception e) {
                        // A failure sets the resend-referrer preference to true; a success sets it
                        // back to false, so the preference reflects the outcome of the last
                        // attempt.
                        AppPreferences.setResendReferrer(context, true);
                        AppLog.error(
                                "An error occurred while sending Referrer: "
                                        + e.getMessage(), "Referrer: "
                                        + sentReferrer, e, context);
                    }

                    @Override
                    public void onSuccess() {
                        AppPreferences.setResendReferrer(context, false);
                        AppLog.verbose("Referrer " + sentReferrer + " sent!");
                    }
                });
    }

    /**
     * request to backend for support
     *
     * @param context  Android Context parameter
     * @param email    the email of the user
     * @param message  the message of the support request
     * @param callback callback to process the HTTP response
     */
    public void sendSupportRequest(final Context context, String email, String message,
                                   final AuthCallback callback) {
        // Posts directly, like resetPassword, to the anonymous feedback path. The category and
        // topic are fixed, and only email and message come from the caller.
        final ApiClient client = new ApiClient(context);

        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("message", message);
        params.put("category", "fraud");
        params.put("topic", "request");

        client.post(context, LINK_MOBILE_USER_ANON_FEEDBACK, params, null, true, new ResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                user.setSqlUpdateNeeded(true);
                callback.onSuccess(statusCode, response);
                callback.onSuccess();
            }

            @Override
            public void onFailure(int statusCode, HttpHeaders headers, JSONObject response, Throwable throwable) {
                // Same code extraction as in resetPassword: 0 unless the body has a non-null code.
                // A parse error calls onError once here before the full report below.
                int errorCode = 0;
                if (response != null) {
                    try {
                        if (response.has("code") && !response.get("code").equals(JSONObject.NULL)) {
                            errorCode = response.getInt("code");
                        }
                    } catch (JSONException e) {
                        AppLog.error("parsing Json", e, context);
                        callback.onError("parsing Json Response Object");
                    }
                }
                // The code and the raw body go into one BackendException, which is delivered
                // through all four onError overloads in a fixed order: exception, status with
                // exception, message, status with message. Example: status 500 with code 12 gives
                // the message "Backend responded with [12], HTTP code 500".
                BackendException exception = new BackendException("Backend responded with [" + errorCode
                        + "], HTTP code " + statusCode, errorCode, response != null ? response.toString() : "", throwable);
                callback.onError(exception);
                callback.onError(statusCode, exception);
                callback.onError(exception.getMessage());
                callback.onError(statusCode, exception.getMessage());
            }

            @Override
            public void onFailure(int statusCode, HttpHeaders headers, String response, Throwable throwable) {
                // The string variant has no code, so 0 is passed and the message holds only the
                // HTTP status.
                BackendException exception = new BackendException("Backend responded with HTTP code " + statusCode,
                        0, response, throwable);
                callback.onError(exception);
                callback.onError(statusCode, exception);
                callback.onError(exception.getMessage());
                callback.onError(statusCode, exception.getMessage());
            }
        });
    }

    /**
     * add informations about the app user
     */
    public void setAndroidUserAgeAndGender(Context context, Date dayOfBirth,
                                           AndroidUser.Gender gender, AuthCallback callback) {
        // Formats as yyyy-MM-dd with a fixed locale, so 7 March 2000 becomes 2000-03-07 whatever
        // the device locale. A new formatter per call means none is shared between threads. gender
        // and dayOfBirth must both be non-null, because getName and format are called on them
        // unconditionally.
        DateFormat formater = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMANY);
        RequestParams params = new RequestParams();
        params.put("gender", gender.getName());
        params.put("dayOfBirth", formater.format(dayOfBirth));
        AndroidBackendTask task = new AndroidBackendTask(context, callback,
                user);
        TaskRequest request = new TaskRequest();
        request.taskMethod = AndroidBackendTask.TaskMethod.UPDATE_USER;
        request.params = params;
        AndroidUserHelper.executeTask(task, request);
    }

    public void setAndroidUserBankAccount(Context context, String iban,
                                          String swiftBic, String accountHolderName, AuthCallback callback) {
        // The bank details are written into the shared user before the task is built, and they
        // stay there even if the request fails. The request carries no params, so these values
        // reach the task only through the user object.
        this.user.setAccountNumber(iban);
        this.user.setBankCode(swiftBic);
        this.user.setName(accountHolderName);
        AndroidBackendTask task = new AndroidBackendTask(context, callback,
                user);
        TaskRequest request = new TaskRequest();
        request.taskMethod = AndroidBackendTask.TaskMethod.SET_BANK_ACCOUNT;
        AndroidUserHelper.executeTask(task, request);
    }

    public void setAndroidUserDayOfBirth(Context context, Date dayOfBirth,
                                         AuthCallback callback) {
        // Same fixed-locale yyyy-MM-dd formatting as setAndroidUserAgeAndGender; dayOfBirth must
        // be non-null.
        DateFormat formater = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMANY);
        RequestParams params = new RequestParams();
        params.put("dayOfBirth", formater.format(dayOfBirth));
        AndroidBackendTask task = new AndroidBackendTask(context, callback,
                user);
        TaskRequest request = new TaskRequest();
        request.taskMethod = AndroidBackendTask.TaskMethod.UPDATE_USER;
        request.params = params;
        AndroidUserHelper.executeTask(task, request);
    }

    public void setAndroidUserGender(Context context, AndroidUser.Gender gender,
                                     AuthCallback callback) {
        RequestParams params = new RequestParams();
        // gender must be non-null, since getName is called on it directly.
        params.put("gender", gender.getName());
        AndroidBackendTask task = new AndroidBackendTask(context, callback,
                user);
        TaskRequest request = new TaskRequest();
        request.taskMethod = AndroidBackendTask.TaskMethod.UPDATE_USER;
        request.params = params;
        AndroidUserHelper.executeTask(task, request);
    }

    public void setAndroidUserNickname(Context context, String nickname,
                                       AuthCallback callback) {
        RequestParams params = new RequestParams();
        // Uses the same UPDATE_USER task method as the other setters; only the params differ, here
        // just the nickname.
        params.put("nickname", nickname);
        AndroidBackendTask task = new AndroidBackendTask(context, callback,
                user);
        TaskRequest request = new TaskRequest();
        request.taskMethod = AndroidBackendTask.TaskMethod.UPDATE_USER;
        request.params = params;
        AndroidUserHelper.executeTask(task, request);
    }


}
