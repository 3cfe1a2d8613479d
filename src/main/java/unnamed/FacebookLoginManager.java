/*
 * Connects the Facebook SDK login flow to the shared AndroidBackend, turning the current access
 * token into a backend login or registration and reporting every result to one
 * FacebookLoginListener. init must run first: it sets up the SDK, the CallbackManager, the
 * required permission set and the LoginManager callback, all of which the login methods rely on.
 * The hosting activity must forward its activity results through overriddenOnActivityResult, or
 * the SDK callback is never delivered. That callback checks the granted permissions and asks the
 * Graph API for the email. It then compares the email with the locally stored email hash to choose
 * login, registration or rejection. setBirthdayAndGender separately sends profile data to the
 * backend.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import de.miralor.applike.androidbackendcommunication.AndroidUser;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import de.miralor.applike.R;

public final class FacebookLoginManager extends UserCredentialsManager {
    /**
     * Receives every outcome of this class's flows. It is stored exactly as passed; no default is
     * substituted.
     */
    FacebookLoginListener listener;
    /**
     * Set only in init. doFacebookLogin and doFacebookLoginWebOnly dereference it, so they depend
     * on init having run.
     */
    LoginManager loginManager;
    /**
     * Created in init; overriddenOnActivityResult feeds it the activity results that trigger the
     * registered callback.
     */
    private CallbackManager callbackManager;
    /**
     * Permissions requested at login, email and user_birthday; every one of them must be granted
     * for the flow to continue.
     */
    Set<String> permissions;

    public FacebookLoginManager(FacebookLoginListener listener) {
        this.listener = listener;
    }


    @Override
    public final void init(final Context context) {
        // The SDK is initialised and given the app id from resources before the callback manager
        // and LoginManager are used.
        FacebookSdk.sdkInitialize(context);
        String appId = context.getResources().getString(R.string.facebook_app_id);
        FacebookSdk.setApplicationId(appId);
        this.callbackManager = CallbackManager.Factory.create();
        this.permissions = new HashSet<>();
        this.permissions.add("email");
        this.permissions.add("user_birthday");
        this.loginManager = LoginManager.getInstance();
        this.loginManager.registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public final void onSuccess(LoginResult result) {
                AppLog.debug("logged in to fb");
                // Checks only the permissions granted in this login. For example, granting email
                // but not user_birthday leads to onFacebookRetainedPermissions, and no Graph
                // request is made.
                if(result.getRecentlyGrantedPermissions().containsAll(FacebookLoginManager.this.permissions)) {
                    // Graph "me" request for the current token; the fields parameter set below
                    // limits it to the email.
                    GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public final void onCompleted(JSONObject object, GraphResponse response) {
                            // A null response object is reported as a login error.
                            JSONObject json = response.getJSONObject();
                            if(json != null) {
                                try {
                                    // optString returns an empty string when the email field is
                                    // absent, which the isEmpty check below treats as a
                                    // phone-number sign-up.
                                    String email = json.optString("email");

                                    String emailHash = AndroidBackend.getInstance(context).getAndroidUser().getEmailHash();
                                    boolean registered = AndroidBackend.getInstance(context).getAndroidUser().isRegistered();

                                    if(!email.isEmpty()) {
                                        // A known account logs in; an unregistered user with the same email registers
                                        if(emailHash != null && (registered || !EmailHashUtils.areHashedEqual(emailHash, email))) {
                                            if(EmailHashUtils.areHashedEqual(emailHash, email)) {
                                                FacebookLoginManager.this.loginUser(context, AccessToken.getCurrentAccessToken().getToken());
                                            } else {
                                                if(FacebookLoginManager.this.loginManager != null) {
                                                    // Ends the SDK session before reporting the wrong
                                                    // account. The null guard matters because only init
                                                    // sets loginManager.
                                                    FacebookLoginManager.this.loginManager.logOut();
                                                }

                                                FacebookLoginManager.this.listener.onFacebookWrongAccount();
                                            }
                                        } else {
                                            // The access token is the credential sent to the
                                            // backend; the password argument is an empty string.
                                            FacebookLoginManager.this.registerUser(context, "", AccessToken.getCurrentAccessToken().getToken());
                                        }
                                    } else {
                                        AppLog.cinfo("User used phone number to register with facebook. ", context);
                                        FacebookLoginManager.this.listener.onFacebookLoginNotPossible();
                                    }
                                } catch (Throwable e) {
                                    AppLog.error("Fatal error: could not register user over facebook", e);
                                }

                            } else {
                                FacebookLoginManager.this.listener.onFacebookLoginError();
                            }
                        }
                    });
                    // Parameters must be set before executeAsync; the response arrives later in
                    // onCompleted.
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "email");
                    request.setParameters(parameters);
                    request.executeAsync();
                } else {
                    AppLog.verbose("Login with facebook: user retained permission(s).");
                    FacebookLoginManager.this.listener.onFacebookRetainedPermissions();
                }

            }

            @Override
            public final void onCancel() {
                AppLog.warn("Facebook login cancelled.");
                FacebookLoginManager.this.listener.onFacebookLoginCancel();
            }

            @Override
            public final void onError(FacebookException e) {
                AppLog.error("Could not login with facebook: ", e, context);
                FacebookLoginManager.this.listener.onFacebookLoginError();
            }
        });
    }

    @Override
    protected final void loginUser(final Context context, String token) {
        AndroidBackend.getInstance(context).getAndroidUser().setAuthenticationAllowed(true);
        AndroidBackend.getInstance(context).authenticateClient(context, token, new AuthCallback() {
            @Override
            public final void onSuccess() {
                AndroidBackend.getInstance(context).getUserDataFromBackend(context, new AuthCallback() {
                    @Override
                    public final void onSuccess() {
                        // Success is reported only when the fetched account's login method is
                        // FACEBOOK.
                        if(AndroidBackend.getInstance(context).getAndroidUser().getLoginMethod() == AndroidUser.LoginMethod.FACEBOOK) {
                            AppLog.info("Facebook login was successful");
                            FacebookLoginManager.this.listener.onFacebookLogin();
                        } else {
                            AppLog.error("Login method differs from backend, so we have to register again.", "Is: " + AndroidBackend.getInstance(context).getAndroidUser().getLoginMethod().getName(context) + " and should be: " + AndroidUser.LoginMethod.FACEBOOK.getName(context), null, context);
                            AndroidBackend.getInstance(context).getAndroidUser().setRegisterDate(null);
                            FacebookLoginManager.this.listener.onFacebookLoginError();
                        }

                    }

                    @Override
                    public final void onError(Exception e) {
                        if(AndroidBackend.getInstance(context).getAndroidUser().isDisabled()) {
                            FacebookLoginManager.this.listener.onUserDisabled();
                        } else {
                            AppLog.error("Could not get user data from backend after login: ", e, context);
                            FacebookLoginManager.this.listener.onFacebookLoginError();
                        }

                    }
                });
            }

            @Override
            public final void onNeedsLogin(String message) {
                AppLog.error("password is wrong while do login with facebook", context);
                FacebookLoginManager.this.listener.onFacebookLoginError();
            }

            @Override
            public final void onError(Exception e) {
                AppLog.error("An error occurred while logging in with facebook: " + e.getMessage(), e, context);
                FacebookLoginManager.this.listener.onFacebookLoginError();
            }
        });
    }

    /**
     * Must be called from the hosting activity's onActivityResult. Before init the callback
     * manager is null, so the result is dropped.
     */
    public final void overriddenOnActivityResult(int requestCode, int resultCode, Intent data) {
        if(this.callbackManager != null) {
            this.callbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Registers with LoginMethod.FACEBOOK and the token. Unlike the email flow, an email already
     * taken is reported as a plain login error, and success is reported as onFacebookLogin.
     */
    public final void registerUser(final Context context, String password, String token) {
        AndroidBackend.getInstance(context).registerClient(context, AndroidUser.LoginMethod.FACEBOOK, token, new AuthCallback() {
            @Override
            public final void onSuccess() {
                AppLog.cinfo("Successfully registered user (login method = " + AndroidUser.LoginMethod.FACEBOOK + ")", context);
                // The user-data fetch is not awaited; onFacebookLogin fires as soon as the request
                // is issued.
                AndroidBackend.getInstance(context).getUserDataFromBackend(context, new AuthCallback());
                FacebookLoginManager.this.listener.onFacebookLogin();
            }

            @Override
            public final void onEmailAlreadyTaken() {
                AppLog.error("Email already taken when trying to register user (login method = " + AndroidUser.LoginMethod.FACEBOOK + ")");
                FacebookLoginManager.this.listener.onFacebookLoginError();
            }

            @Override
            public final void onAlreadyRegistered(RegisteredAccount account) {
                AppLog.info("User already registered with " + account.loginMethod + ", needs to log in with that instead of " + AndroidUser.LoginMethod.FACEBOOK);
                FacebookLoginManager.this.listener.onUserAlreadyRegistered(account);
            }

            @Override
            public final void onError(int code, Exception e) {
                if(AndroidBackend.getInstance(context).getAndroidUser().isDisabled()) {
                    FacebookLoginManager.this.listener.onUserDisabled();
                } else {
                    // Only a BackendException supplies extra detail for the log; any other
                    // exception gives null.
                    String extra = e instanceof BackendException ?((BackendException)e).getExtra():null;
                    AppLog.error("Could not register user (login method = " + AndroidUser.LoginMethod.FACEBOOK + "): " + e.getMessage(), extra, e, context);
                    FacebookLoginManager.this.listener.onFacebookLoginError();
                }

            }
        });
    }

    /**
     * With both values given, they are sent to the backend and the outcome reaches the listener.
     * If either is missing, it reports success only when the stored user already has a gender and
     * a day of birth. For example, a null gender with a stored gender and day of birth gives
     * onFacebookBirthdayAndGenderSet with no backend call.
     */
    public final void setBirthdayAndGender(final Context context, AndroidUser.Gender gender, Date birthday) {
        if(gender != null && birthday != null) {
            AndroidBackend.getInstance(context).setAndroidUserAgeAndGender(context, birthday, gender, new AuthCallback() {
                @Override
                public final void onSuccess() {
                    AppLog.info("Successfully send birthday and age to backend");
                    FacebookLoginManager.this.listener.onFacebookBirthdayAndGenderSet();
                }

                @Override
                public final void onError(int code, Exception e) {
                    AppLog.error("Could not set birthday or gender: ", e);
                    FacebookLoginManager.this.listener.onFacebookBirthdayAndGenderSetError();
                }
            });
        } else if(AndroidBackend.getInstance(context).getAndroidUser().getGender() != null && AndroidBackend.getInstance(context).getAndroidUser().getDayOfBirth() != null) {
            AppLog.info("Birthday and gender already known");
            this.listener.onFacebookBirthdayAndGenderSet();
        } else {
            AppLog.error("No birthday or gender found");
            this.listener.onFacebookBirthdayAndGenderSetError();
        }

    }

    public final void doFacebookLogin(Activity activity) {
        // Uses whatever login behaviour the LoginManager instance currently has.
        this.loginManager.logInWithReadPermissions(activity, this.permissions);
    }

    public final void doFacebookLoginWebOnly(Activity activity) {
        // The behaviour is set on the shared LoginManager instance and stays set, so a later
        // doFacebookLogin call on this manager also logs in through the web only.
        this.loginManager.setLoginBehavior(LoginBehavior.WEB_ONLY);
        this.loginManager.logInWithReadPermissions(activity, this.permissions);
    }

    /**
     * Outcomes of the Facebook flows. onFacebookWrongAccount fires when the Facebook email does
     * not match the stored email hash, and onFacebookLoginNotPossible fires when Facebook supplies
     * no email.
     */
    public interface FacebookLoginListener extends UserStateListener {
        void onFacebookLoginCancel();

        void onFacebookLoginError();

        void onFacebookLogin();

        void onFacebookWrongAccount();

        void onFacebookLoginNotPossible();

        void onFacebookBirthdayAndGenderSet();

        void onFacebookBirthdayAndGenderSetError();

        void onFacebookRetainedPermissions();
    }
}
