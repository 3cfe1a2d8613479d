/*
 * Screen that either registers a new email account or logs an existing user in, chosen in onCreate
 * from the backend user's state. With no registration and no login method it shows the full form:
 * email, password, confirmation, age and gender. Otherwise it shows only email and password and
 * checks the typed address against the stored email hash. Input goes to an EmailCredentialsManager
 * (presenter), which reports results through the listener methods here. Those methods show dialogs
 * that are built once in onCreate. Most final outcomes call restartApplication, which returns to
 * the splash screen and finishes this activity.
 */
package de.miralor.applike.registration;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import de.miralor.applike.R;
import de.miralor.applike.SpinnerWithHint;
import de.miralor.applike.activities.SplashScreenActivity;
import de.miralor.applike.androidbackendcommunication.AndroidUser;
import de.miralor.applike.dialogfragments.AppLikeDialog;
import de.miralor.applike.dialogfragments.RegisterActivity_EmailAlreadyUsedDialog;
import de.miralor.applike.dialogfragments.RegisterActivity_EnterPasswordDialog;
import de.miralor.applike.utils.DeviceUtils;

import java.util.Date;

import unnamed.AndroidBackend;
import unnamed.ButterKnifeActivity;
import unnamed.DateUtils;
import unnamed.AppPreferences;
import unnamed.EmailCredentialsManager;
import unnamed.EmailHashUtils;
import unnamed.CrashHandler;
import unnamed.AppLog;
import unnamed.VerificationRequestDialog;
import unnamed.PasswordSentDialog;
import unnamed.LogSender;
import unnamed.RegisteredAccount;
import unnamed.UserCredentialsManager;

public class RegisterEmailActivity extends ButterKnifeActivity implements EmailCredentialsManager.EmailLoginListener, EmailCredentialsManager.EmailVerificationListener, EmailCredentialsManager.PasswordChangeListener, RegisterActivity_LoginFragment.Listener {

    /**
     * Bundle key under which the email address is passed to the dialogs shown here.
     */
    public static final String KEY_EMAIL = "email";
    /**
     * Inclusive bounds checked in sendRegistrationRequestButton: 14 and 90 are accepted, while 13
     * and 91 are refused.
     */
    public static final int MIN_AGE = 14;
    public static final int MAX_AGE = 90;

    /**
     * Text is parsed as a whole number of years when registering. The IME "next" action on it is
     * handled by onEditorAction.
     */
    @BindView(R.id.age)
    EditText age;

    @BindView(R.id.email)
    EditText email;
    @BindView(R.id.password)
    EditText password;
    @BindView(R.id.password_confirmation)
    EditText passwordConfirmation;
    @BindView(R.id.data_input_root)
    LinearLayout root;
    /**
     * Item 0 selects MALE and item 1 selects FEMALE, through the listener set in onCreate.
     */
    @BindView(R.id.gender_spinner)
    SpinnerWithHint genderSpinder;
    @BindView(R.id.password_repeat_layout)
    LinearLayout passwordRepeatLayout;
    @BindView(R.id.age_and_gender_layout)
    LinearLayout ageAndGenderLayout;
    @BindView(R.id.header_text)
    TextView headerText;
    @BindView(R.id.forgot_password)
    TextView forgotPasswordButton;
    private VerificationRequestDialog verificationErrorDialog;
    private AppLikeDialog emailFailDialog;
    private AppLikeDialog wrongPasswordDialog;
    protected AndroidUser androidUser;
    /**
     * Starts as the backend user's stored gender; while it is null, registration is refused and
     * the age field's "next" action opens the spinner.
     */
    protected AndroidUser.Gender gender = null;
    protected Date dayOfBirth;
    private String userEmail;
    /**
     * True only when onCreate chose the registration layout; it decides what the back button does.
     */
    private boolean isNewUser;
    /**
     * Created in onCreate with this activity as its login, verification and password-change
     * listener.
     */
    private EmailCredentialsManager presenter;
    private PasswordSentDialog passwordResetDialog;
    private PasswordSentDialog passwordResetErrorDialog;
    private VerificationRequestDialog verificationSentDialog;
    /**
     * Taken from the backend user in onCreate, then replaced by the hash passed to
     * onEmailNeedsLogin.
     */
    private String emailHash;
    /**
     * Stays null until onCreate creates it, which is why onStart and onStop check for null.
     */
    private LogSender logSender = null;
    private RegisterActivity_EmailAlreadyUsedDialog emailAlreadyUsedDialog;

    /**
     * Shows a long snackbar on the form root. Its "got it" action has an empty listener, so
     * tapping it only dismisses the bar.
     */
    private void showSnackbar(String message) {
        Snackbar snack = Snackbar.make(root, message, Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.got_it), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        View snackView = snack.getView();

        // The message view is found by the design library's id so its text can be made white.
        int snackBarTextId = android.support.design.R.id.snackbar_text;
        TextView snackBarTextView = snackView.findViewById(snackBarTextId);
        snackBarTextView.setTextColor(Color.WHITE);
        snack.show();
    }

    /**
     * Both checks read the backend singleton's current user, not the androidUser cached in
     * onCreate, so any later change is picked up.
     */
    private boolean isNotRegistered() {
        return !AndroidBackend.getInstance(this).getAndroidUser().isRegistered();
    }

    private boolean hasNoLoginMethod() {
        return AndroidBackend.getInstance(this).getAndroidUser().getLoginMethod() == null;
    }

    public void animateFullLayoutState() {
    }

    /**
     * Logs the attempt, then asks the presenter to log in with the given password. The outcome
     * arrives through the listener callbacks below.
     */
    public void login(String password) {
        presenter.userEvent(this, "login_user_tries_to_login");
        presenter.loginUser(this, password);
    }

    @Override
    public void onBackPressed() {
        AppLog.logUserEvent("register_email_activity_on_back_pressed_user_finished_the_application", getApplicationContext());
        // A new user leaves through a full restart via the splash screen; a returning user gets
        // the normal back behaviour.
        if (isNewUser) {
            restartApplication();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindLayout(R.layout.register_email_activity);
        // Sets the process-wide handler for uncaught exceptions on every thread that has no
        // handler of its own, not just this activity.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        // Any exception in setup is logged as fatal, and the activity stays open with whatever was
        // initialised before the failure.
        try {
            AppLog.loadConfig(this);
            logSender = new LogSender(this);
            getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this,
                    R.drawable.background_login));
            // Log if the activity was caused by a user event
            if (getIntent().hasExtra("user_event")) {
                String userEvent = getIntent().getStringExtra("user_event");
                AppLog.logUserEvent(userEvent, this);
            }

            presenter = new EmailCredentialsManager(this, this, this);
            presenter.init(this);
            presenter.setUserLogPrefix("register_email_activity");

            // Takes a snapshot of the stored birth date, gender and email. The form later
            // overwrites dayOfBirth and userEmail.
            androidUser = AndroidBackend.getInstance(this).getAndroidUser();
            dayOfBirth = androidUser.getDayOfBirth();
            gender = androidUser.getGender();
            userEmail = androidUser.getEmail();
            if (emailHash == null) {
                emailHash = androidUser.getEmailHash();
            }

            wrongPasswordDialog = AppLikeDialog.getDialog(
                    "wrong_password_dialog",
                    R.layout.login_register_error_dialog,
                    "Email-Login",
                    getString(R.string.wrong_password_dialog_text),
                    getString(R.string.got_it)
            );
            wrongPasswordDialog.setImage(R.drawable.ic_error_outline_black_24dp);
            wrongPasswordDialog.setCancelOnTouchOutside(false);
            wrongPasswordDialog.setCallback(new AppLikeDialog.Callback() {
                @Override
                public void onClick(int result) {
                    // Only dismisses the dialog, so the user stays on the screen and can retry the
                    // password.
                    wrongPasswordDialog.getDialog().dismiss();
                }
            });

            passwordResetDialog = new PasswordSentDialog();
            passwordResetDialog.setCancelOnTouchOutside(false);
            passwordResetDialog.setCallback(new AppLikeDialog.Callback() {
                @Override
                public void onClick(int result) {
                    passwordResetDialog.getDialog().dismiss();
                }
            });

            passwordResetErrorDialog = new PasswordSentDialog();
            // Same dialog class, switched to its failure state with setFailed.
            passwordResetErrorDialog.setFailed(this);

            verificationSentDialog = new VerificationRequestDialog();
            verificationSentDialog.setCancelOnTouchOutside(false);
            verificationSentDialog.setCallback(new AppLikeDialog.Callback() {
                @Override
                public void onClick(int result) {
                    verificationSentDialog.dismiss();
                    // A registration counts as complete only when the user confirms the
                    // verification-sent dialog; then the app restarts.
                    UserCredentialsManager.logFirebaseRegistrationEventCompleted(RegisterEmailActivity.this, "email");
                    restartApplication();
                }
            });
            emailAlreadyUsedDialog = new RegisterActivity_EmailAlreadyUsedDialog();
            emailAlreadyUsedDialog.setCallback(new RegisterActivity_EmailAlreadyUsedDialog.Callback() {
                @Override
                public void onButtonClick(boolean nextEmail) {
                    // nextEmail true treats the address as registered and requests permissions
                    // through onEmailRegister. The app restarts in both cases.
                    if (nextEmail) {
                        AppLog.info("Email registration was successful");
                        onEmailRegister();
                    }
                    restartApplication();
                }
            });

            verificationErrorDialog = new VerificationRequestDialog();
            verificationErrorDialog.setFailed(this);
            verificationErrorDialog.setCancelOnTouchOutside(false);
            verificationErrorDialog.setCallback(new AppLikeDialog.Callback() {
                @Override
                public void onClick(int result) {
                    verificationErrorDialog.dismiss();
                    restartApplication();
                }
            });
            emailFailDialog = AppLikeDialog.getDialog(
                    "email_fail_dialog",
                    R.layout.login_register_error_dialog,
                    getString(R.string.login_register_error_dialog_header),
                    getString(R.string.login_register_error_dialog_body),
                    getString(R.string.got_it)
            );

            emailFailDialog.setImage(R.drawable.ic_error_outline_black_24dp);
            emailFailDialog.setCancelOnTouchOutside(false);
            emailFailDialog.setCallback(new AppLikeDialog.Callback() {
                @Override
                public void onClick(int result) {
                    emailFailDialog.getDialog().dismiss();
                    restartApplication();
                }
            });

            // The full registration form is used only when both checks hold. A user with just a
            // login method set, or just registered, gets the login layout.
            if (isNotRegistered() && hasNoLoginMethod()) {
                isNewUser = true;
                // Show the register layout
                forgotPasswordButton.setVisibility(View.GONE);

                genderSpinder.setListener(new SpinnerWithHint.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                        genderSpinder.setTextColor(Color.WHITE);
                        if (index == 0) {
                            gender = AndroidUser.Gender.MALE;
                        } else if (index == 1) {
                            gender = AndroidUser.Gender.FEMALE;
                        } else {
                            // Any index other than 0 or 1 is logged and leaves gender unchanged.
                            AppLog.error("Selected unknown item in ");
                        }
                    }
                });
            } else {
                isNewUser = false;
                ageAndGenderLayout.setVisibility(View.GONE);
                passwordRepeatLayout.setVisibility(View.GONE);

                headerText.setText(R.string.registration_button_login_text);
            }
        } catch (Exception e) {
            AppLog.wtf("Fatal error: could not create RegisterActivity: ", e, getApplicationContext());
        }
    }

    /**
     * Handles only IME_ACTION_NEXT from the age field. When no gender is chosen yet, it hides the
     * keyboard, opens the spinner and returns true to consume the action. In every other case it
     * returns false, so the default editor behaviour still runs.
     */
    @OnEditorAction(R.id.age)
    public boolean onEditorAction(int actionId) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_NEXT:
                DeviceUtils.hideSoftKeyboard(this);
                // Open the gender selection next if no gender is chosen yet
                if (gender == null) {
                    genderSpinder.performClick();
                    return true;
                }
        }
        return false;
    }

    @Override
    public void onEmailAlreadyTaken() {
        // A dialog fragment is shown only while the activity is not finishing; in that case the
        // callback does nothing.
        if (!isFinishing()) {
            Bundle args = new Bundle();
            // The dialog receives the trimmed text of the email field, not userEmail.
            args.putString(KEY_EMAIL, email.getText().toString().trim());
            emailAlreadyUsedDialog.setArguments(args);
            emailAlreadyUsedDialog.show(getSupportFragmentManager(), "");
        }
    }

    @Override
    public void onEmailLogin() {
        // Permissions are requested before the restart; the restart follows straight away.
        presenter.requestPermissions(this);
        restartApplication();
    }

    @Override
    public void onEmailLoginError() {
        // When the dialog cannot be shown, the app restarts at once, so the user does not stay on
        // a dead screen.
        if (isFinishing()) {
            AppLog.error("The EmailFailDialog cannot be shown, because the activity doesn't exist anymore");
            restartApplication();
        } else {
            emailFailDialog.show(getSupportFragmentManager(), "");
        }
    }

    @Override
    public void onEmailNeedsLogin(String emailHash) {
        // Stores the hash before showing the wrong-password dialog under its own tag.
        this.emailHash = emailHash;
        if (!isFinishing()) {
            wrongPasswordDialog.show(getSupportFragmentManager(), "restart_wrong_password");
        }
    }

    @Override
    public void onEmailPasswordChangeAddressWrong() {

    }

    @Override
    public void onEmailPasswordChangeError() {

    }

    @Override
    public void onEmailPasswordReset() {
        if (!isFinishing()) {
            // While the email-already-used dialog is visible, a toast reports the sent mail so a
            // second dialog is not stacked on top.
            if (emailAlreadyUsedDialog.isVisible()) {
                Toast.makeText(this, getResources().getString(R.string.registration_error_email_already_taken_password_sent, userEmail), Toast.LENGTH_LONG).show();
            } else {
                Bundle args = new Bundle();
                args.putString(KEY_EMAIL, userEmail);
                // Returns if the reset dialog is already added, so the same fragment instance is
                // not shown twice.
                if (passwordResetDialog.isAdded()) {
                    return;
                }
                passwordResetDialog.setArguments(args);
                passwordResetDialog.show(getSupportFragmentManager(), "");
            }
        }
    }

    @Override
    public void onEmailPasswordResetError() {
        if (!isFinishing()) {
            if (emailAlreadyUsedDialog.isVisible()) {
                Toast.makeText(this, R.string.unexpected_error_wait_a_moment, Toast.LENGTH_LONG).show();
            } else {
                Bundle args = new Bundle();
                args.putString(KEY_EMAIL, userEmail);
                passwordResetErrorDialog.setArguments(args);
                passwordResetErrorDialog.show(getSupportFragmentManager(), "");
            }
        }
    }

    @Override
    public void onEmailRegister() {
        // Unlike onEmailLogin, this does not restart by itself. Callers such as the
        // email-already-used dialog restart afterwards.
        presenter.requestPermissions(getSupportFragmentManager(), this);
    }

    @Override
    public void onEmailRegisterError() {
        if (isFinishing()) {
            AppLog.error("The EmailFailDialog cannot be shown, because the activity doesn't exist anymore");
            restartApplication();
        } else {
            emailFailDialog.show(getSupportFragmentManager(), "");
        }

    }

    public void onEmailSelected(String email) {

    }

    @Override
    public void onEmailVerificationSend() {
        if (!isFinishing()) {
            Bundle args = new Bundle();
            // Passes the field text untrimmed, while the error variant below trims it.
            args.putString(KEY_EMAIL, email.getText().toString());
            verificationSentDialog.setArguments(args);
            verificationSentDialog.show(getSupportFragmentManager(), "");
        }
    }

    @Override
    public void onEmailVerificationSendError() {
        if (!isFinishing()) {
            Bundle args = new Bundle();
            args.putString(KEY_EMAIL, email.getText().toString().trim());
            verificationErrorDialog.setArguments(args);
            verificationErrorDialog.show(getSupportFragmentManager(), "");
        }
    }

    @Override
    public void onEmailVerified() {
    }

    /**
     * Called when the user asked to reset the password.
     */
    @Override
    public void onPasswordResetSelected() {
        presenter.userEvent(this, "on_password_reset_selected_button_to_reset_password_clicked");
        String validEmail;
        // Prefers the address typed in this session. An empty or null userEmail falls back to the
        // backend user's stored email, so "" resolves to the stored address.
        if (userEmail != null && !userEmail.isEmpty()) {
            validEmail = userEmail;
        } else {
            validEmail = AndroidBackend.getInstance(this).getAndroidUser().getEmail();
        }
        presenter.resetPassword(this, validEmail);
    }

    @Override
    public void onPasswordSelected(String password) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preference defaults to false. While it reads true, every resume shows a new
        // password-entry dialog.
        if (AppPreferences.getResetPassword(this, false)) {
            if (!isFinishing()) {
                RegisterActivity_EnterPasswordDialog enterPasswordDialog = new RegisterActivity_EnterPasswordDialog();
                enterPasswordDialog.show(getSupportFragmentManager(), "");
            }
        }
    }

    @Override
    protected void onStart() {
        // Logs are sent only while the activity is visible; onStop stops them.
        super.onStart();
        if (logSender != null) {
            logSender.startSendingLogs();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (logSender != null) {
            logSender.stopSendingLogs();
        }
    }

    @Override
    public void onUserAlreadyRegistered(final RegisteredAccount account) {
        // Acts only when the existing account uses a login method other than email. An EMAIL
        // account gets no dialog here.
        if (account.loginMethod != AndroidUser.LoginMethod.EMAIL) {
            final AppLikeDialog dialog = AppLikeDialog.getDialog(
                    "user_already_registered_dialog",
                    R.layout.login_register_error_dialog,
                    getString(R.string.login_register_error_dialog_header),
                    String.format(getString(R.string.login_register_error_dialog_body_registered), account.loginMethod.getName(this)),
                    getString(R.string.continue_btn), getString(R.string.cancel_btn));

            dialog.setImage(R.drawable.ic_error_outline_black_24dp);
            dialog.setCancelOnTouchOutside(false);
            dialog.setCallback(new AppLikeDialog.Callback() {
                @Override
                public void onClick(int result) {
                    // accept
                    if (result == 0) {
                        AndroidBackend.getInstance(getApplicationContext()).getAndroidUser().setEmailHash(account.emailHash);
                        AndroidBackend.getInstance(getApplicationContext()).getAndroidUser().setLoginMethod(account.loginMethod);
                    }
                    dialog.dismiss();
                    restartApplication();
                }
            });
            dialog.show(this.getSupportFragmentManager(), "");
        }
    }

    @Override
    public void onUserDisabled() {
        restartApplication();
    }

    @Override
    public void onUserPasswordChange() {
        if (!isFinishing()) {
            if (emailAlreadyUsedDialog.isVisible()) {
                Toast.makeText(this, getResources().getString(R.string.registration_error_email_already_taken_password_sent, userEmail), Toast.LENGTH_LONG).show();
            } else {
                Bundle args = new Bundle();
                args.putString(KEY_EMAIL, userEmail);
                passwordResetDialog.setArguments(args);
                passwordResetDialog.show(getSupportFragmentManager(), "");
            }
        }
    }

    @OnClick(R.id.forgot_password)
    public void resetPassword() {
        // Compares the stored email hash with the typed address. Only a match starts the reset
        // with that address; otherwise a snackbar reports the wrong email.
        if (EmailHashUtils.areHashedEqual(androidUser.getEmailHash(), email.getText().toString())) {
            userEmail = email.getText().toString();
            onPasswordResetSelected();
        } else {
            showSnackbar(getString(R.string.registration_error_wrong_email));
        }
    }

    public void restartApplication() {
        try {
            AppLog.logUserEvent("register_email_activity_restart_application_user_restarted_the_application", Log.INFO, getApplicationContext());
            Intent intent = new Intent(this, SplashScreenActivity.class);
            // CLEAR_TOP with NEW_TASK starts the splash screen at the top of a task, and finish()
            // then closes this activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } catch (Throwable t) {
            AppLog.error("Could not restart application", t, getApplicationContext());
        }
    }

    @OnClick(R.id.send_registration_button)
    public void sendRegistrationRequestButton(Button button) {
        // The button is disabled while the input is checked, and re-enabled at the end for every
        // refused or login-mode input.
        button.setEnabled(false);

        // Registration path: checks run in order and the first failure shows its snackbar. The
        // order is email pattern, trimmed password not empty, confirmation present, password equal
        // to confirmation (untrimmed), gender, then age.
        if (hasNoLoginMethod() && isNotRegistered()) {
            String emailString = email.getText().toString();
            boolean emailError = !(!TextUtils.isEmpty(emailString)
                    && android.util.Patterns.EMAIL_ADDRESS.matcher(emailString).matches());

            if (emailError) {
                showSnackbar(getString(R.string.registration_error_wrong_email));
            } else if (password.getText().toString().trim().isEmpty()) {
                showSnackbar(getString(R.string.registration_error_empty));
            } else if (passwordConfirmation.getText().toString().isEmpty()) {
                showSnackbar(getString(R.string.registration_error_password_missmatch));
            } else if (!password.getText().toString().equals(passwordConfirmation.getText().toString())) {
                showSnackbar(getString(R.string.registration_error_password_missmatch));
            } else if (gender == null) {
                showSnackbar(getString(R.string.registration_error_select_gender));
            } else if (age.getText().toString().isEmpty()) {
                showSnackbar(getString(R.string.registration_error_select_age));
            } else if (age.getText().length() > 9) {
                showSnackbar(getString(R.string.registration_error_age_to_old));
            } else {
                // The age text must parse as an int. More than nine digits are refused above as too
                // old; non-digits make Integer.valueOf throw NumberFormatException, which is not
                // caught here.
                int ageValue = Integer.valueOf(age.getText().toString());
                if (ageValue < MIN_AGE) {
                    showSnackbar(getString(R.string.registration_error_age_to_young));
                } else if (ageValue > MAX_AGE) {
                    showSnackbar(getString(R.string.registration_error_age_to_old));
                } else {
                    // The age becomes a birth date; if ageToDate returns null, no request is sent.
                    dayOfBirth = DateUtils.ageToDate(ageValue);
                    String passw = password.getText().toString().trim();
                    userEmail = email.getText().toString();
                    if (dayOfBirth != null) {
                        if (isNotRegistered()) {
                            // Gender and birth date are written to the backend user before the
                            // register request goes out.
                            AndroidBackend.getInstance(this).getAndroidUser().setGender(gender);
                            AndroidBackend.getInstance(this).getAndroidUser().setDayOfBirth(dayOfBirth);
                            presenter.userEvent(this, "_user_wants_to_register");
                            AppLog.userEventToFirebase("mail_register_button", this);
                            presenter.registerUser(this, userEmail, passw);
                        } else {
                            login(passw);
                        }
                    }
                    // The button stays disabled once the input was accepted
                    return;
                }
            }
        } else if (EmailHashUtils.areHashedEqual(androidUser.getEmailHash(), email.getText().toString())) {
            if (password.getText().toString().trim().isEmpty()) {
                showSnackbar(getString(R.string.registration_error_empty));
            } else {
                login(password.getText().toString().trim());
            }
        } else {
            showSnackbar(getString(R.string.registration_error_email_mismatch));
        }
        button.setEnabled(true);
    }

}
