/*
 * Runs the client side of Google sign-in and its backend steps. init builds the sign-in client,
 * whose connection events go to the listener. doGoogleLogin either connects that client or
 * launches the sign-in screen. loginUser first allows authentication on the stored user and
 * authenticates with the code. It then loads the user data and checks the login method the backend
 * reports. registerUser registers with the GOOGLE method and reports success at once.
 * setBirthdayAndGender completes the profile afterwards. All results reach the caller only through
 * Listener methods.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;

import de.miralor.applike.androidbackendcommunication.AndroidUser;

import java.util.Date;

/**
 * Google login. init must run first: it makes the client of the sign-in service. The activity gets
 * the sign-in result (request code 30003) and hands its server auth code to loginUser or
 * registerUser, which use it as the token at the backend.
 */
public final class GoogleLoginPresenter extends UserCredentialsManager {
    public static final int REQUEST_CODE_SIGN_IN = 30003;

    /**
     * This is package-private and not final, so code in the same package can replace the listener
     * that every callback reports to.
     */
    Listener listener;
    /**
     * This stays null until init runs. doGoogleLogin uses it directly, so calling that before init
     * throws NullPointerException.
     */
    private GoogleApiClient apiClient;

    public GoogleLoginPresenter(Listener listener) {
        this.listener = listener;
    }

    @Override
    public final void init(Context context) {
        // Each callback only forwards the event to the listener. Nothing here retries or
        // reconnects.
        apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        listener.onGoogleApiConnected();
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        listener.onGoogleApiConnectionSuspended();
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        listener.onGoogleApiConnectionFailed(result);
                    }
                })
                .build();
    }

    /**
     * Connects to the sign-in service first (the listener hears onGoogleApiConnected). Once
     * connected, the sign-in starts; with usePicker and no account chosen yet, the listener is
     * asked to choose one instead.
     */
    public final void doGoogleLogin(Activity activity, boolean usePicker) {
        // A call on a client that is not connected only starts the connection and returns.
        // Starting the sign-in needs another call once the client is connected.
        if (!apiClient.isConnected()) {
            apiClient.connect();
        } else if (usePicker && !GoogleAccountUtils.hasChosenGoogleAccount(activity)) {
            listener.requiredChooseGoogleAccount();
        } else {
            activity.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(apiClient), REQUEST_CODE_SIGN_IN);
        }
    }

    /**
     * Logs in with the server auth code as token, then loads the user data.
     */
    @Override
    public final void loginUser(final Context context, String code) {
        AndroidBackend.getInstance(context).getAndroidUser().setAuthenticationAllowed(true);
        AndroidBackend.getInstance(context).authenticateClient(context, code, new AuthCallback() {
            @Override
            public final void onSuccess() {
                // User data is loaded only after authentication succeeds, because the login method
                // checked next is read from the user after this load.
                AndroidBackend.getInstance(context).getUserDataFromBackend(context, new AuthCallback() {
                    @Override
                    public final void onSuccess() {
                        if (AndroidBackend.getInstance(context).getAndroidUser().getLoginMethod() == AndroidUser.LoginMethod.GOOGLE) {
                            AppLog.info("Google login was successful");
                            listener.onGoogleLogin();
                        } else {
                            // A backend account created with another login method is refused here.
                            // The register date is reset to null, in line with the logged message
                            // that registration has to happen again.
                            AppLog.error("Login method differs from backend, so we have to register again.", context);
                            AndroidBackend.getInstance(context).getAndroidUser().setRegisterDate(null);
                            listener.onGoogleLoginError();
                        }
                    }

                    @Override
                    public final void onError(Exception e) {
                        // If the user is flagged as disabled, the failure becomes onUserDisabled
                        // instead of a general login error.
                        if (AndroidBackend.getInstance(context).getAndroidUser().isDisabled()) {
                            listener.onUserDisabled();
                        } else {
                            AppLog.error("Could not get user data from backend after login: ", e, context);
                            listener.onGoogleLoginError();
                        }
                    }
                });
            }

            @Override
            public final void onNeedsLogin(String message) {
                AppLog.error("token is wrong while do login with google", context);
                listener.onGoogleLoginError();
            }

            @Override
            public final void onError(Exception e) {
                AppLog.error("An error occurred while logging in with google: " + e.getMessage(), e, context);
                listener.onGoogleLoginError();
            }
        });
    }

    /**
     * Registers with login method GOOGLE, the server auth code as token.
     */
    public final void registerUser(final Context context, String password, String code) {
        AndroidBackend.getInstance(context).registerClient(context, AndroidUser.LoginMethod.GOOGLE, code, new AuthCallback() {
            @Override
            public final void onSuccess() {
                AppLog.cinfo("Successfully registered user (login method = " + AndroidUser.LoginMethod.GOOGLE + ")", context);
                // User data loads in the background with a plain AuthCallback. onGoogleLogin fires
                // at once and does not wait for it.
                AndroidBackend.getInstance(context).getUserDataFromBackend(context, new AuthCallback());
                listener.onGoogleLogin();
            }

            @Override
            public final void onEmailAlreadyTaken() {
                listener.onGoogleLoginError();
            }

            // The account already exists under another login method. The listener receives it so
            // it can send the user to that method.
            @Override
            public final void onAlreadyRegistered(RegisteredAccount account) {
                AppLog.info("User already registered with " + account.loginMethod + ", needs to log in with that instead of " + AndroidUser.LoginMethod.GOOGLE);
                listener.onUserAlreadyRegistered(account);
            }

            @Override
            public final void onError(int code, Exception e) {
                // This is the same disabled check as in loginUser, so both flows report a disabled
                // user the same way.
                if (AndroidBackend.getInstance(context).getAndroidUser().isDisabled()) {
                    listener.onUserDisabled();
                } else {
                    AppLog.error("Could not register user (login method = " + AndroidUser.LoginMethod.GOOGLE + "): " + e.getMessage(), e, context);
                    listener.onGoogleLoginError();
                }
            }
        });
    }

    /**
     * Sends both values when both are given; otherwise values the user already has count as
     * success.
     */
    public final void setBirthdayAndGender(Context context, AndroidUser.Gender gender, Date birthday) {
        AndroidUser user = AndroidBackend.getInstance(context).getAndroidUser();
        // For example, if a gender is given but the birthday is null, and the stored user already
        // has both values, this reports success without sending a request.
        if (gender != null && birthday != null) {
            AndroidBackend.getInstance(context).setAndroidUserAgeAndGender(context, birthday, gender, new AuthCallback() {
                @Override
                public final void onSuccess() {
                    listener.onGoogleBirthdayAndGenderSet();
                }

                @Override
                public final void onError(int code, Exception e) {
                    AppLog.error("Could not set birthday or gender: ", e);
                    listener.onGoogleBirthdayAndGenderSetError();
                }
            });
        } else if (user.getGender() != null && user.getDayOfBirth() != null) {
            listener.onGoogleBirthdayAndGenderSet();
        } else {
            AppLog.error("No birthday or gender found");
            listener.onGoogleBirthdayAndGenderSetError();
        }
    }

    /**
     * The listener also inherits from UserStateListener, which is where onUserDisabled and
     * onUserAlreadyRegistered, used above, come from.
     */
    public interface Listener extends UserStateListener {
        void onGoogleLogin();

        void onGoogleLoginError();

        void requiredChooseGoogleAccount();

        void onGoogleApiConnected();

        void onGoogleApiConnectionSuspended();

        void onGoogleApiConnectionFailed(ConnectionResult connectionResult);

        void requiredPermissionRequest(Intent intent);

        void onGoogleBirthdayAndGenderSet();

        void onGoogleBirthdayAndGenderSetError();

        void onGoogleWrongAccount();
    }
}
