/*
 * Runs email-based account actions against the shared AndroidBackend singleton and reports each
 * outcome to one of three listener interfaces. Each public operation passes the backend an
 * anonymous AuthCallback. That callback turns success, error and special cases into listener
 * calls, so results arrive through listeners, never as return values. Login has two stages:
 * authentication first, then a user-data fetch. The login method stored with that user decides
 * between reporting success and registering again. The constructor fills all three listener
 * fields, putting verbose-logging defaults in place of null arguments, so the callbacks call the
 * listeners without null checks.
 */
package unnamed;

import android.content.Context;

import de.miralor.applike.androidbackendcommunication.AndroidUser;

import org.json.JSONObject;

public final class EmailCredentialsManager extends UserCredentialsManager {
    /**
     * Receives login and registration outcomes from loginUser and registerUser; the constructor
     * sets it to a non-null value.
     */
    EmailLoginListener loginListener;
    /**
     * Receives verification outcomes, both from sendEmailVerification and from a successful
     * registerUser.
     */
    EmailVerificationListener verificationListener;
    /**
     * Receives outcomes of changePassword and resetPassword.
     */
    PasswordChangeListener passwordListener;

    /**
     * Any null argument is replaced by the matching Logging* class, whose methods only write a
     * verbose log line. A caller who cares about one group of events can therefore pass null for
     * the others.
     */
    public EmailCredentialsManager(EmailLoginListener loginListener, EmailVerificationListener verificationListener, PasswordChangeListener passwordListener) {
        this.loginListener = loginListener == null?new EmailCredentialsManager.LoggingLoginListener():loginListener;
        this.verificationListener = verificationListener == null?new EmailCredentialsManager.LoggingVerificationListener():verificationListener;
        this.passwordListener = passwordListener == null?new EmailCredentialsManager.LoggingPasswordListener():passwordListener;
    }

    /**
     * With this constructor, login and password outcomes go to the logging defaults, so results of
     * loginUser, registerUser, changePassword and resetPassword are only logged.
     */
    public EmailCredentialsManager(EmailVerificationListener verificationListener) {
        this(null, verificationListener, null);
    }

    /**
     * With this constructor, login and verification outcomes only reach the logging defaults.
     */
    public EmailCredentialsManager(PasswordChangeListener passwordListener) {
        this(null, null, passwordListener);
    }

    /**
     * The backend call takes the old password before the new one, the reverse of this method's
     * parameter order. Success notifies onUserPasswordChange. Failure logs the client out,
     * authenticates it again, then reports onEmailPasswordChangeError.
     */
    public final void changePassword(final Context context, String newPassword, final String oldPassword) {
        AndroidBackend.getInstance(context).changeBackendPassword(context, oldPassword, newPassword, new AuthCallback() {
            @Override
            public final void onSuccess(int code, JSONObject response) {
                AppLog.cinfo("Successfully changed password in backend: code = " + code + ", JSONObject = " + response, context);
                EmailCredentialsManager.this.passwordListener.onUserPasswordChange();
            }

            @Override
            public final void onError(Exception e) {
                AppLog.error("Could not change password in backend: " + e.getMessage(), e, context);
                // Re-authenticate with the password that is still valid
                AndroidBackend.getInstance(context).logoutClient(context);
                // The null callback means the result of this re-authentication is never passed to
                // any listener. The error callback below is called right after this call, not on
                // its outcome.
                AndroidBackend.getInstance(context).authenticateClient(context, oldPassword, null);
                EmailCredentialsManager.this.passwordListener.onEmailPasswordChangeError();
            }
        });
    }

    /**
     * Email login needs no setup, unlike the SDK initialisation that FacebookLoginManager.init
     * performs.
     */
    @Override
    public final void init(Context context) {
    }

    /**
     * Outcomes: a correct password leads on to the user-data fetch; a wrong one gives
     * onEmailNeedsLogin with the backend's message; any other failure gives onEmailLoginError. The
     * authentication-allowed flag is set on the shared user object before the authenticate call.
     */
    @Override
    public final void loginUser(final Context context, final String password) {
        AndroidBackend.getInstance(context).getAndroidUser().setAuthenticationAllowed(true);
        AndroidBackend.getInstance(context).authenticateClient(context, password, new AuthCallback() {
            @Override
            public final void onSuccess() {
                AppLog.logUserEvent("user_credentials_manager_base_login_user_on_success_user_entered_correct_password", context);
                AndroidBackend.getInstance(context).getUserDataFromBackend(context, new AuthCallback() {
                    @Override
                    public final void onSuccess() {
                        // Only a fetched account whose login method is EMAIL counts as an email
                        // login. For example, if the backend reports FACEBOOK, the else branch
                        // runs.
                        if(AndroidBackend.getInstance(context).getAndroidUser().getLoginMethod() == AndroidUser.LoginMethod.EMAIL) {
                            AppLog.info("Email login was successful");
                            EmailCredentialsManager.this.loginListener.onEmailLogin();
                        } else {
                            AppLog.error("Login method differs from backend, so we have to register again.", "Is: " + AndroidBackend.getInstance(context).getAndroidUser().getLoginMethod().getName(context) + " and should be: " + AndroidUser.LoginMethod.EMAIL.getName(context), null, context);
                            // On a login method mismatch, the register date is cleared and the
                            // user is registered again, with the password in the address argument
                            // and an empty password.
                            AndroidBackend.getInstance(context).getAndroidUser().setRegisterDate(null);
                            // From here the login listener receives the registerUser outcome, such
                            // as onEmailRegister or onEmailRegisterError, instead of onEmailLogin.
                            EmailCredentialsManager.this.registerUser(context, password, "");
                        }

                    }

                    @Override
                    public final void onError(Exception e) {
                        // A failed fetch is reported as onUserDisabled when the local user is
                        // flagged disabled; otherwise it is logged and reported as a login error.
                        if(AndroidBackend.getInstance(context).getAndroidUser().isDisabled()) {
                            EmailCredentialsManager.this.loginListener.onUserDisabled();
                        } else {
                            AppLog.error("Could not get user data from backend after login: ", e, context);
                            EmailCredentialsManager.this.loginListener.onEmailLoginError();
                        }

                    }
                });
            }

            @Override
            public final void onNeedsLogin(String message) {
                AppLog.error("password is wrong while do login with email", context);
                AppLog.logUserEvent("user_credentials_manager_base_login_user_on_needs_login_user_entered_wrong_password", context);
                EmailCredentialsManager.this.loginListener.onEmailNeedsLogin(message);
            }

            @Override
            public final void onError(Exception e) {
                AppLog.error("An error occurred while logging in with email: " + e.getMessage(), e, context);
                EmailCredentialsManager.this.loginListener.onEmailLoginError();
            }
        });
    }

    /**
     * Registers with LoginMethod.EMAIL. Outcomes: success; email already taken, giving
     * onEmailAlreadyTaken; account already present under another login method, giving
     * onUserAlreadyRegistered with that account; or an error, reported as disabled or as a
     * register error.
     */
    public final void registerUser(final Context context, String email, String password) {
        AndroidBackend.getInstance(context).registerClient(context, AndroidUser.LoginMethod.EMAIL, email, password, new AuthCallback() {
            @Override
            public final void onSuccess() {
                AppLog.cinfo("Successfully registered user (login method = " + AndroidUser.LoginMethod.EMAIL + ")", context);
                // The user-data fetch gets a bare AuthCallback and is not awaited. Both listeners
                // are notified as soon as the request is issued: the login listener first, then
                // the verification listener.
                AndroidBackend.getInstance(context).getUserDataFromBackend(context, new AuthCallback());
                EmailCredentialsManager.this.loginListener.onEmailRegister();
                EmailCredentialsManager.this.verificationListener.onEmailVerificationSend();
            }

            @Override
            public final void onEmailAlreadyTaken() {
                AppLog.cinfo("Email already registered in backend, needs register with same password", context);
                EmailCredentialsManager.this.loginListener.onEmailAlreadyTaken();
            }

            @Override
            public final void onAlreadyRegistered(RegisteredAccount account) {
                // account.loginMethod names the method the user must log in with instead of email.
                AppLog.info("User already registered with " + account.loginMethod + ", needs to log in with that instead of " + AndroidUser.LoginMethod.EMAIL);
                EmailCredentialsManager.this.loginListener.onUserAlreadyRegistered(account);
            }

            @Override
            public final void onError(int code, Exception e) {
                // The disabled flag on the local user takes priority over the error itself,
                // matching the login path.
                if(AndroidBackend.getInstance(context).getAndroidUser().isDisabled()) {
                    EmailCredentialsManager.this.loginListener.onUserDisabled();
                } else {
                    // Only a BackendException carries extra detail; for any other exception type
                    // the log receives null as the extra text.
                    String extra = e instanceof BackendException ?((BackendException) e).getExtra() : null;
                    AppLog.error("Could not register user (login method = " + AndroidUser.LoginMethod.EMAIL + "): " + e.getMessage(), extra, e, context);
                    EmailCredentialsManager.this.loginListener.onEmailRegisterError();
                }

            }
        });
    }

    /**
     * Asks the backend to reset the password for the given address. Every outcome goes to
     * passwordListener: reset done, address rejected, or error with the backend message.
     */
    public final void resetPassword(final Context context, String email) {
        AndroidBackend.getInstance(context).resetPassword(context, email, new AuthCallback() {
            @Override
            public final void onSuccess() {
                EmailCredentialsManager.this.passwordListener.onEmailPasswordReset();
            }

            @Override
            public final void onEmailWrong() {
                AppLog.error("Wrong email while resetting password", context);
                EmailCredentialsManager.this.passwordListener.onEmailPasswordChangeAddressWrong();
            }

            @Override
            public final void onError(String message) {
                AppLog.error("Error while resetting password: " + message, context);
                EmailCredentialsManager.this.passwordListener.onEmailPasswordResetError();
            }
        });
    }

    /**
     * Asks the backend to resend the verification email. The result goes to verificationListener,
     * the same listener method that a successful registration triggers.
     */
    public final void sendEmailVerification(final Context context) {
        AndroidBackend.getInstance(context).resendEmailVerification(context, new AuthCallback() {
            @Override
            public final void onSuccess() {
                AppLog.cinfo("Successfully send email verification", context);
                EmailCredentialsManager.this.verificationListener.onEmailVerificationSend();
            }

            @Override
            public final void onError(Exception e) {
                AppLog.error("Error while sending email verification", e, context);
                EmailCredentialsManager.this.verificationListener.onEmailVerificationSendError();
            }
        });
    }

    /**
     * Default used when no verification listener is supplied. Every method, including
     * onUserAlreadyRegistered and onUserDisabled from UserStateListener, only writes a verbose log
     * line.
     */
    static final class LoggingVerificationListener implements EmailVerificationListener {
        @Override
        public final void onEmailVerified() {
            AppLog.verbose("onEmailVerified()");
        }

        @Override
        public final void onEmailVerificationSend() {
            AppLog.verbose("onEmailVerificationSend()");
        }

        @Override
        public final void onEmailVerificationSendError() {
            AppLog.verbose("onEmailVerificationSendError()");
        }

        @Override
        public final void onUserAlreadyRegistered(RegisteredAccount account) {
            AppLog.verbose("onUserAlreadyRegistered#");
        }

        @Override
        public final void onUserDisabled() {
            AppLog.verbose("onUserDisabled");
        }
    }

    /**
     * Callbacks for email verification. The code shown calls onEmailVerificationSend and
     * onEmailVerificationSendError; it never calls onEmailVerified.
     */
    public interface EmailVerificationListener extends UserStateListener {
        void onEmailVerified();

        void onEmailVerificationSend();

        void onEmailVerificationSendError();
    }

    /**
     * Default used when no password listener is supplied; it only logs each callback name.
     */
    static final class LoggingPasswordListener implements PasswordChangeListener {
        @Override
        public final void onEmailPasswordResetError() {
            AppLog.verbose("onEmailPasswordResetError()");
        }

        @Override
        public final void onEmailPasswordChangeError() {
            AppLog.verbose("onEmailPasswordChangeError()");
        }

        @Override
        public final void onEmailPasswordChangeAddressWrong() {
            AppLog.verbose("onEmailPasswordChangeAddressWrong()");
        }

        @Override
        public final void onEmailPasswordReset() {
            AppLog.verbose("onEmailPasswordReset()");
        }

        @Override
        public final void onUserPasswordChange() {
            AppLog.verbose("onUserPasswordChange()");
        }

        @Override
        public final void onUserAlreadyRegistered(RegisteredAccount account) {
            AppLog.verbose("onUserAlreadyRegistered#");
        }

        @Override
        public final void onUserDisabled() {
            AppLog.verbose("onUserDisabled");
        }
    }

    /**
     * Callbacks for changePassword (onUserPasswordChange, onEmailPasswordChangeError) and
     * resetPassword (the reset and address callbacks).
     */
    public interface PasswordChangeListener extends UserStateListener {
        void onUserPasswordChange();

        void onEmailPasswordReset();

        void onEmailPasswordResetError();

        void onEmailPasswordChangeAddressWrong();

        void onEmailPasswordChangeError();
    }

    /**
     * Default used when no login listener is supplied; each callback only writes its name, and for
     * onEmailNeedsLogin also the message, to the verbose log.
     */
    static final class LoggingLoginListener implements EmailLoginListener {
        @Override
        public final void onEmailNeedsLogin(String message) {
            AppLog.verbose("onEmailNeedsLogin(" + message + ")");
        }

        @Override
        public final void onEmailLogin() {
            AppLog.verbose("onEmailLogin()");
        }

        @Override
        public final void onEmailLoginError() {
            AppLog.verbose("onEmailLoginError()");
        }

        @Override
        public final void onEmailRegister() {
            AppLog.verbose("onEmailRegister()");
        }

        @Override
        public final void onEmailRegisterError() {
            AppLog.verbose("onEmailRegisterError()");
        }

        @Override
        public final void onEmailAlreadyTaken() {
            AppLog.verbose("onEmailAlreadyTaken()");
        }

        @Override
        public final void onUserAlreadyRegistered(RegisteredAccount account) {
            AppLog.verbose("onUserAlreadyRegistered#");
        }

        @Override
        public final void onUserDisabled() {
            AppLog.verbose("onUserDisabled");
        }
    }

    /**
     * Login and registration callbacks. onEmailLogin is sent only after authentication and the
     * user-data fetch both succeed with an EMAIL login method.
     */
    public interface EmailLoginListener extends UserStateListener {
        void onEmailNeedsLogin(String message);

        void onEmailLogin();

        void onEmailLoginError();

        void onEmailRegister();

        void onEmailRegisterError();

        void onEmailAlreadyTaken();
    }
}
