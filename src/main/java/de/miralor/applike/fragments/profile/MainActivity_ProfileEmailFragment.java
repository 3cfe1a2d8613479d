/*
 * Adds an email form and a password form to the profile screen. The email form validates the
 * address, sends it through the backend and updates the shown account address on success. Password
 * changes go through EmailCredentialsManager, which reports back through the
 * PasswordChangeListener methods implemented here. Only the change-success and change-error
 * callbacks affect the UI; the rest only log.
 */
package de.miralor.applike.fragments.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import de.miralor.applike.R;

import unnamed.AndroidBackend;
import unnamed.AppLog;
import unnamed.AuthCallback;
import unnamed.DateUtils;
import unnamed.EmailCredentialsManager;
import unnamed.RegisteredAccount;

/**
 * Profile of a user logged in with email: the shared profile screen plus changing the email
 * address and the password.
 */
public class MainActivity_ProfileEmailFragment extends MainActivity_ProfileFragment
        implements EmailCredentialsManager.PasswordChangeListener {

    private EditText emailInput, passwordOldInput, passwordNewInput;
    /**
     * Built with this fragment as listener, so the manager's results arrive at the methods below.
     */
    private EmailCredentialsManager credentialsManager = new EmailCredentialsManager(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds its own layout; the parent's onCreateView is not called here.
        final View view = bindLayout(inflater, container, R.layout.main_activity_profile_email_fragment);
        emailInput = view.findViewById(R.id.profile_email_input);
        passwordOldInput = view.findViewById(R.id.profile_password_old_input);
        passwordNewInput = view.findViewById(R.id.profile_password_new_input);
        // Prefills the address currently stored for the backend user.
        emailInput.setText(AndroidBackend.getInstance(getContext()).getAndroidUser().getEmail());

        view.findViewById(R.id.profile_email_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account email view is looked up at click time and is changed only after a
                // successful backend update.
                changeEmail((TextView) view.findViewById(R.id.profile_account_email));
            }
        });
        view.findViewById(R.id.profile_password_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.logUserEvent("profile_email_fragment_on_click_change_password", getContext());
                String passwordNew = passwordNewInput.getText().toString();
                // An empty new password, or one the manager does not report as changed, is refused
                // before any request is made.
                if (passwordNew.isEmpty() || !credentialsManager.hasPasswordChanged(getContext(), passwordNew)) {
                    passwordNewInput.setError(getString(R.string.profile_password_invalid));
                    return;
                }
                // The outcome comes back through this fragment's listener methods, not as a return
                // value.
                credentialsManager.changePassword(getContext(), passwordNew, passwordOldInput.getText().toString());
            }
        });
        return view;
    }

    /**
     * An invalid or unchanged address is refused with an error on the field.
     */
    private void changeEmail(final TextView accountEmail) {
        AppLog.logUserEvent("profile_email_fragment_on_click_change_email", getContext());
        final String email = emailInput.getText().toString().trim();
        // Both checks must pass: a valid address by DateUtils.validateEmail, and one the manager
        // reports as different from the stored one.
        if (!DateUtils.validateEmail(email) || !credentialsManager.hasEmailChanged(getContext(), email)) {
            emailInput.setError(getString(R.string.profile_email_invalid));
            return;
        }
        AndroidBackend.getInstance(getContext()).changeBackendEmail(getContext(), email, new AuthCallback() {
            @Override
            public void onSuccess() {
                // Only the text view update is guarded by the UI check; showToast is called either
                // way.
                if (isFragmentUIActive()) accountEmail.setText(email);
                showToast(R.string.profile_saved);
            }

            @Override
            public void onError(Exception exception) {
                AppLog.error("Could not change email: ", exception, getContext());
                showToast(R.string.profile_save_error);
            }
        });
    }

    @Override
    public void onUserPasswordChange() {
        // The inputs are cleared only after a reported success, so a failed change keeps what was
        // typed.
        if (isFragmentUIActive()) {
            passwordOldInput.setText("");
            passwordNewInput.setText("");
        }
        showToast(R.string.profile_saved);
    }

    @Override
    public void onEmailPasswordChangeError() {
        showToast(R.string.profile_save_error);
    }

    /**
     * This and the following callbacks are not used by this screen and only log.
     */
    @Override
    public void onEmailPasswordReset() {
        AppLog.verbose("onEmailPasswordReset()");
    }

    @Override
    public void onEmailPasswordResetError() {
        AppLog.verbose("onEmailPasswordResetError()");
    }

    @Override
    public void onEmailPasswordChangeAddressWrong() {
        AppLog.verbose("onEmailPasswordChangeAddressWrong()");
    }

    @Override
    public void onUserAlreadyRegistered(RegisteredAccount account) {
        AppLog.verbose("onUserAlreadyRegistered#");
    }

    @Override
    public void onUserDisabled() {
        AppLog.verbose("onUserDisabled");
    }
}
